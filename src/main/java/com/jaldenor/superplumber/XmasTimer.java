/*
 * A java.util.Timer that holds the Xmas game activity; cancel just calls Timer's own.
 */
package com.jaldenor.superplumber;

import java.util.Timer;

class XmasTimer extends Timer {
	
	final GameActivityXmas activity;
	
	XmasTimer(GameActivityXmas activity) {
		this.activity = activity;
	}
	
	@Override
	public void cancel () {
		super.cancel();
	}
}
