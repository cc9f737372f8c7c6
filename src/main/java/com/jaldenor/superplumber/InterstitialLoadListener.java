package com.jaldenor.superplumber;

import com.google.android.gms.ads.AdListener;

class InterstitialLoadListener extends AdListener
{
	InterstitialLoadListener(LevelIntroDialog levelIntroDialog) {
		this.owner = levelIntroDialog;
	}

	public void onAdLoaded()
	{
		super.onAdLoaded();
		
		if (owner.interstitialAd.isLoaded())
		{
			owner.interstitialAd.show();
		}
	}
	final LevelIntroDialog owner;
}
