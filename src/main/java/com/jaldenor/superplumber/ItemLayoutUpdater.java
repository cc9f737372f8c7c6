/*
 * Slides the tray pieces of GameActivityScene5 left by 1 dp per run, up to the first eight pieces,
 * until each reaches its own stop position. It then runs a level-1 check on the front piece,
 * schedules scene.deferredTask, and sends message 103 or 104 when the tray reaches or leaves seven
 * pieces. It shares trayLeft, touchEnabled, canPlace, tutorialMode, levelLoaded and levelFailed
 * with the scene. Because it changes views, it must run on the thread that owns them.
 */
package com.jaldenor.superplumber;

import android.view.View;
import android.widget.RelativeLayout;

/* Runnable for updating the layout of the incoming tiles */
class ItemLayoutUpdater implements Runnable {

	private final GameActivityScene5 scene;

    ItemLayoutUpdater(GameActivityScene5 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void run() {

        // Each slot copies only the width and height into a fresh LayoutParams, so any rules on
        // the old params are not carried over.
        RelativeLayout.LayoutParams rl;
        RelativeLayout.LayoutParams newParams;

        // Pieces slide only while touch is enabled; the level-1 check and the tray-size latch
        // below run on every call.
        if (scene.touchEnabled && scene.trayPieces.size() > 0) {

            if (scene.trayPieces.get(0) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(0).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                // A left of 0 counts as not yet laid out, so the piece keeps moving. Example at
                // density 2: the threshold is 40 px; a margin of 100 becomes 98, and once
                // getLeft() reads 38 the margin is pinned to 38 from then on.
                if (scene.trayPieces.get(0).getLeft() < 20.0F * scene.displayMetrics.density && scene.trayPieces.get(0).getLeft() != 0) {
                    scene.trayLeft = scene.trayPieces.get(0).getLeft();
                } else {
                    // The int cast truncates: at density 1.5 a margin of 100 gives 98.5, which is
                    // stored as 98.
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);
                }

                // trayLeft is shared and overwritten by every later slot, so after the call it
                // holds the margin of the last slot processed.
                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(0).setLayoutParams(newParams);
            }

            // Slots 1 to 7 repeat the same step, with each stop threshold 70 dp further right; the
            // size check keeps shorter trays from indexing past their end.
            if (scene.trayPieces.size() > 1 && scene.trayPieces.get(1) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(1).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                if (scene.trayPieces.get(1).getLeft() < 90.0F * scene.displayMetrics.density && scene.trayPieces.get(1).getLeft() != 0)
                    scene.trayLeft = scene.trayPieces.get(1).getLeft();
                else
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);

                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(1).setLayoutParams(newParams);
            }

            if (scene.trayPieces.size() > 2 && scene.trayPieces.get(2) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(2).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                if (scene.trayPieces.get(2).getLeft() < 160.0F * scene.displayMetrics.density && scene.trayPieces.get(2).getLeft() != 0)
                    scene.trayLeft = scene.trayPieces.get(2).getLeft();
                else
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);

                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(2).setLayoutParams(newParams);
            }

            if (scene.trayPieces.size() > 3 && scene.trayPieces.get(3) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(3).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                if (scene.trayPieces.get(3).getLeft() < 230.0F * scene.displayMetrics.density && scene.trayPieces.get(3).getLeft() != 0)
                    scene.trayLeft = scene.trayPieces.get(3).getLeft();
                else
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);

                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(3).setLayoutParams(newParams);
            }

            if (scene.trayPieces.size() > 4 && scene.trayPieces.get(4) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(4).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                if (scene.trayPieces.get(4).getLeft() < 300.0F * scene.displayMetrics.density && scene.trayPieces.get(4).getLeft() != 0)
                    scene.trayLeft = scene.trayPieces.get(4).getLeft();

                else
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);

                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(4).setLayoutParams(newParams);
            }

            if (scene.trayPieces.size() > 5 && scene.trayPieces.get(5) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(5).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                if (scene.trayPieces.get(5).getLeft() < 370.0F * scene.displayMetrics.density && scene.trayPieces.get(5).getLeft() != 0)
                    scene.trayLeft = scene.trayPieces.get(5).getLeft();

                else
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);

                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(5).setLayoutParams(newParams);
            }

            if (scene.trayPieces.size() > 6 && scene.trayPieces.get(6) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(6).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                if (scene.trayPieces.get(6).getLeft() < 440.0F * scene.displayMetrics.density && scene.trayPieces.get(6).getLeft() != 0)
                    scene.trayLeft = scene.trayPieces.get(6).getLeft();

                else
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);

                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(6).setLayoutParams(newParams);
            }

            if (scene.trayPieces.size() > 7 && scene.trayPieces.get(7) != null) {

                rl = (RelativeLayout.LayoutParams) scene.trayPieces.get(7).getLayoutParams();
                newParams = new RelativeLayout.LayoutParams(rl.width, rl.height);

                if (scene.trayPieces.get(7).getLeft() < 510.0F * scene.displayMetrics.density && scene.trayPieces.get(7).getLeft() != 0)
                    scene.trayLeft = scene.trayPieces.get(7).getLeft();

                else
                    scene.trayLeft = (int) (rl.leftMargin - 1.0F * scene.displayMetrics.density);

                newParams.setMargins(scene.trayLeft, rl.topMargin, -rl.width, -rl.height);
                scene.trayPieces.get(7).setLayoutParams(newParams);
            }
        }

        // Example: a width of 1080 px at density 2 needs the front piece's left edge at exactly
        // 540 − 100 = 440 px.
        if (scene.trayPieces.size() > 0 && scene.app.level == 1 && scene.trayPieces.get(0).getLeft() == (scene.displayMetrics.widthPixels / 2 - 50.0F * scene.displayMetrics.density) && scene.tutorialMode) {

            // Turning touch off here also stops the sliding above on later calls.
            if (scene.trayPieces.get(0).getType() == 509 || scene.trayPieces.get(0).getType() == 512) {
                scene.touchEnabled = false;
                scene.canPlace = true;

                scene.flowArrow.setVisibility(View.VISIBLE);
                scene.animateArrowUp();
            }

            // More than 14 placed pieces ends tutorialMode, so this block is skipped from then on.
            if (scene.placedPieces.size() > 14) scene.tutorialMode = false;
        }

        scene.handler.postDelayed(scene.deferredTask, 5L);

        // levelLoaded and levelFailed act as a latch. Tray sizes 6, 7, 7, 6 send 103 on the second
        // call, nothing on the third and 104 on the fourth. Level 1 sends neither message.
        if (scene.trayPieces.size() == 7 && scene.levelLoaded && scene.app.level != 1) {

            scene.handler.sendEmptyMessage(103);
            scene.levelFailed = true;
            scene.levelLoaded = false;
        }

        if (scene.trayPieces.size() < 7 && scene.levelFailed && scene.app.level != 1) {

            scene.handler.sendEmptyMessage(104);
            scene.levelLoaded = true;
            scene.levelFailed = false;
        }
    }
}
