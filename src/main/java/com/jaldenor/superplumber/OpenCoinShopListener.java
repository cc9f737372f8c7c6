/*
 * Click handler that opens GetCoinActivity from the main activity, building a new explicit intent
 * on every click.
 */
package com.jaldenor.superplumber;

import android.content.Intent;
import android.view.View;

class OpenCoinShopListener implements View.OnClickListener {
	final MainActivity activity;
	
	OpenCoinShopListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent coinShop = new Intent(activity, GetCoinActivity.class);
		activity.startActivity(coinShop);
	}
}
