/*
 * Opens the main menu when a message with what 1 arrives, unless the splash screen has already
 * been clicked.
 */
package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler{
	
	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		//splash没有被点击,则进入主菜单界面
		if(1 == msg.what&&!activity.clicked) {
			activity.startMainActivity();
		}
		super.handleMessage(msg);
	}
	
}
