package com.jaldenor.superplumber;

//Posts message 1 every 3 seconds while fewer than 7 pieces are in the tray
class SizeWatcherThread extends Thread {

    private final GameActivityScene5 scene;

	SizeWatcherThread(GameActivityScene5 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void run() {
		// Only an interrupt ends this loop; an interrupt raised outside sleep still exits at the
		// next sleep.
		while (true) {
			try {
				if (scene.trayPieces.size() < 7) {
					scene.handler.sendEmptyMessageDelayed(1, 200L);
					// Only levels 1 and 2 count moves here.
					if (scene.app.level == 1 || scene.app.level == 2) scene.moveCount++;
				}
				sleep(3000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

}
