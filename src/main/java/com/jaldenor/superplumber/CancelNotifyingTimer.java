package com.jaldenor.superplumber;

import java.util.Timer;

/* Timer that notifies the scene's handler when cancelled */
class CancelNotifyingTimer extends Timer {

    private final GameActivityScene6 scene;

	CancelNotifyingTimer(GameActivityScene6 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void cancel() {
		scene.handler.sendEmptyMessage(5);
		super.cancel();
	}
}
