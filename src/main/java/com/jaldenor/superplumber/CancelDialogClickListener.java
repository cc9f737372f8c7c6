package com.jaldenor.superplumber;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	CancelDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.dialog != null) {
			if (activity.dialog.isShowing() && !activity.isFinishing()) {
				activity.dialog.cancel();
				activity.dialog = null;
			}
		}
	}
}
