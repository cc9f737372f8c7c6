/*
 * Shows the BonusDialog's interstitial ad once it loads, checking isLoaded first so show is only
 * called on a ready ad.
 */
package com.jaldenor.superplumber;

import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {
	final BonusDialog dialog;

	InterstitialListener(BonusDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		if (dialog.interstitial.isLoaded()) {
			dialog.interstitial.show();
		}
	}

}
