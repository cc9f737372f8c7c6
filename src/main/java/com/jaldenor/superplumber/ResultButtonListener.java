/*
 * Handles the result screen buttons by storing a code in the static
 * GameActivityScene5.pendingAction (1 resume, 2 home, 3 replay), detaching the shared banner ad
 * view and finishing the scene.
 */
package com.jaldenor.superplumber;

import android.view.View;

class ResultButtonListener implements View.OnClickListener {
	final DialogResultScene5 scene;

	ResultButtonListener(DialogResultScene5 activity) {
		this.scene = activity;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ib_rs_resume) {
			GameActivityScene5.pendingAction = 1;
			scene.windowFocused = false;
			if (scene.adContainer != null) {
				scene.adContainer.removeView(MainActivity.adView);
			}
			scene.finish();
		} else if (view.getId() == R.id.ib_rs_home) {
			GameActivityScene5.pendingAction = 2;
		} else if (view.getId() == R.id.ib_rs_replay) {
			GameActivityScene5.pendingAction = 3;

		}
		// Any other button id leaves pendingAction unchanged, but the scene is still closed.
		scene.windowFocused = false;

		if (scene.adContainer != null) {
			scene.adContainer.removeView(MainActivity.adView);
		}

		scene.finish();
	}

}
