/*
 * Ad listener that shows the result dialog's interstitial as soon as loading completes, after
 * checking that it reports loaded.
 */
package com.jaldenor.superplumber;

import com.google.android.gms.ads.AdListener;

class ResultDialogAdListener extends AdListener{

	final ResultDialog dialog;

	ResultDialogAdListener(ResultDialog resultDialog) {
			this.dialog =  resultDialog;
	}

	@Override
	public void onAdLoaded() {
		if (dialog.interstitialAd.isLoaded()) {
			dialog.interstitialAd.show();
		}
	}
}
