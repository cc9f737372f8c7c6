/*
 * Timer kept with its scene; cancel just calls Timer.cancel and sends no handler message.
 */
package com.jaldenor.superplumber;

import java.util.Timer;

class Scene3Timer extends Timer {
	
	final GameActivityScene3 scene;

	Scene3Timer(GameActivityScene3 scene) {
		
		this.scene = scene;
		
	}

	public void cancel() {
		
		super.cancel();
	}
}
