package com.jaldenor.superplumber;

import java.util.Timer;

class GameTimer2 extends Timer {
	
	final GameActivityXmas activity;
	
	GameTimer2(GameActivityXmas activity) {
		this.activity = activity;
	}
	
	@Override
	public void cancel () {
		super.cancel();
	}
}
