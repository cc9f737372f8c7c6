/*
 * Steps the path sequence one depth per run: it sends message 3 for pathDepth and advances it,
 * while the handler's case 3 reposts this runnable. After maxDepth it resets to 0, re-enables the
 * menu button and sends message 6.
 */
package com.jaldenor.superplumber;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.widget.ImageView;

/* Rendered path sequence timer */
class SequenceTickRunnable implements Runnable {

    private final GameActivityScene6 scene;

	SequenceTickRunnable(GameActivityScene6 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void run() {

        Message hint = scene.handler.obtainMessage();
        hint.what = 3;
        hint.arg1 = scene.pathDepth;

        // Example: with maxDepth 3, depths 0 to 3 are sent and the fifth run sends 6.
        if (scene.pathDepth == scene.maxDepth + 1) {

            scene.pathDepth = 0;
            scene.menuButton.setEnabled(true);
            scene.handler.removeCallbacks(scene.tickRunnable);
            hint.what = 6;

            //Scene 6 also starts its drawable animation
            if (scene.sceneNumber == 6) {

                scene.handler.sendMessageDelayed(hint, 140);
                ImageView cargo = (ImageView) scene.findViewById(R.id.cargo);
                AnimationDrawable crates = (AnimationDrawable) cargo.getDrawable();
                crates.start();
            } else {
                scene.handler.sendMessageDelayed(hint, 10L);
            }

        } else {
            scene.handler.sendMessage(hint);
            scene.pathDepth++;
        }
    }
}
