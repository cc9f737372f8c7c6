/*
 * Ad listener that shows the result scene's interstitial as soon as it reports loaded, then lets
 * the base listener run.
 */
package com.jaldenor.superplumber;

import com.google.android.gms.ads.AdListener;

class ResultAdListener extends AdListener {

	final DialogResultScene5 scene;

	ResultAdListener(DialogResultScene5 activity) {
		this.scene = activity;
	}

	@Override
	public void onAdLoaded() {
		if (scene.interstitialAd.isLoaded()) {
			scene.interstitialAd.show();
		}
		super.onAdLoaded();
	}

}
