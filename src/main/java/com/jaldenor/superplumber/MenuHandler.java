/*
 * Reacts to menu messages. Code 1000 opens level 6 in the game activity for the current scene and
 * finishes the menu. Code 3333 dismisses the menu's dialog, and 10000, 10001 and 10002 each cancel
 * it and clear the reference.
 */
package com.jaldenor.superplumber;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

//handle messages from background threads
class MenuHandler extends Handler {
	
	final MenuActivity activity;
	
	MenuHandler(MenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1000) {
			activity.app.setLevel(6);
			// Scenes 3, 4, 5 and 6 have their own activities; every other scene uses GameActivity.
			Intent main = new Intent(activity, activity.app.scene == 3 ?
				GameActivityScene3.class : (activity.app.scene == 4 ?
				GameActivityXmas.class : (activity.app.scene == 5 ?
				GameActivityScene5.class : (activity.app.scene == 6 ?	
				GameActivityScene6.class : GameActivity.class))));
			activity.startActivity(main);
			activity.finish();
		}
		
		if (msg.what == 3333) {
			// There is no null check here, so the dialog must exist when 3333 arrives.
			activity.dialog.dismiss();
		}
		
		if (msg.what == 10002) {
			if (activity.dialog != null) {
				if (activity.dialog.isShowing() && !activity.isFinishing()) {
					activity.dialog.cancel();
					activity.dialog = null;
				}
			}
		}
		
		if (msg.what == 10000) {
			if (activity.dialog != null) {
				if (activity.dialog.isShowing() && !activity.isFinishing()) {
					activity.dialog.cancel();
					activity.dialog = null;
				}
			}
		}

		if (msg.what == 10001) {
			if (activity.dialog != null) {
				if (activity.dialog.isShowing() && !activity.isFinishing()) {
					activity.dialog.cancel();
					activity.dialog = null;
				}
			}
		}
	}	
}
