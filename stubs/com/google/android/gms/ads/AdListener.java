// Stand-in for the old Google Mobile Ads listener.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}
}
