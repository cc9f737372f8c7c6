package com.jaldenor.superplumber;

class CoinListener implements cn.a.b.a_2 {
	final GetCoinActivity activity;
	
	CoinListener(GetCoinActivity activity) {
		this.activity = activity;
	}
}
