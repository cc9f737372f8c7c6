/*
 * Shows the result dialog's interstitial ad as soon as it finishes loading, provided the ad
 * reports itself loaded.
 */
package com.jaldenor.superplumber;

import com.google.android.gms.ads.AdListener;

class ResultDialogScene3AdListener extends AdListener
{
	ResultDialogScene3AdListener(ResultDialogScene3 resultDialog) {
		this.dialog = resultDialog;
	}

	public void onAdLoaded()
	{
		super.onAdLoaded();
		
		if (dialog.interstitialAd.isLoaded())
		{
			dialog.interstitialAd.show();
		}
	}
	final ResultDialogScene3 dialog;
}
