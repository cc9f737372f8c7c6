package com.jaldenor.superplumber;

import android.view.View;

class ResultButtonListener implements View.OnClickListener {
	final DialogResultScene5 scene;

	ResultButtonListener(DialogResultScene5 activity) {
		this.scene = activity;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.result_mainmenu) {
			GameActivityScene5.pendingAction = 1;
			scene.windowFocused = false;
			if (scene.adContainer != null) {
				scene.adContainer.removeView(MainActivity.adView);
			}
			scene.finish();
		} else if (view.getId() == R.id.result_retry) {
			GameActivityScene5.pendingAction = 2;
		} else if (view.getId() == R.id.result_next) {
			GameActivityScene5.pendingAction = 3;

		}
		scene.windowFocused = false;

		if (scene.adContainer != null) {
			scene.adContainer.removeView(MainActivity.adView);
		}

		scene.finish();
	}

}
