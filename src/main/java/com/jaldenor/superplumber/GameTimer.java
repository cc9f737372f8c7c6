package com.jaldenor.superplumber;

import java.util.Timer;

class GameTimer extends Timer {
	
	final GameActivityScene3 scene;

	GameTimer(GameActivityScene3 scene) {
		
		this.scene = scene;
		
	}

	public void cancel() {
		
		super.cancel();
	}
}
