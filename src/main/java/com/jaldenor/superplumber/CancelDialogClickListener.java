package com.jaldenor.superplumber;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
	final MainActivity activty;
	
	CancelDialogClickListener(MainActivity activity) {
		this.activty = activity;
	}

	@Override
	public void onClick(View view) {
		if (activty.dialog != null) {
			if (activty.dialog.isShowing() && !activty.isFinishing()) {
				activty.dialog.cancel();
				activty.dialog = null;
			}
		}
	}
}
