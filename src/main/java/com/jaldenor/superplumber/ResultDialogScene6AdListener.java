/*
 * Ad listener for the scene 6 result dialog: after the base onAdLoaded runs, it shows the dialog's
 * interstitial if the ad reports loaded.
 */
package com.jaldenor.superplumber;

import com.google.android.gms.ads.AdListener;

class ResultDialogScene6AdListener extends AdListener{

	final ResultDialogScene6 dialog;

	ResultDialogScene6AdListener(ResultDialogScene6 resultDialog) {
		this.dialog = resultDialog;
	}
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		if (dialog.interstitialAd.isLoaded()) {
			dialog.interstitialAd.show();
		}
	}

}
