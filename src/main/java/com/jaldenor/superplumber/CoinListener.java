package com.jaldenor.superplumber;

import android.widget.Toast;

class CoinListener implements cn.a.b.a_2 {
	final GetCoinActivity activity;
	
	CoinListener(GetCoinActivity activity) {
		this.activity = activity;
	}

	//the payment SDK's answer: a paid item gets 5 more, up to its limit
	@Override
	public void a(int itemId, boolean paid) {
		if (!paid) {
			Toast.makeText(activity, R.string.shop_unpaid, Toast.LENGTH_LONG).show();
			return;
		}
		for (int i = 0; i < activity.app.itemIds.length; i++) {
			if (activity.app.itemIds[i] == itemId) {
				activity.setCount(i, Math.min(activity.getCount(i) + 5, activity.app.itemLimits[i]));
			}
		}
		activity.showCounts();
	}
}
