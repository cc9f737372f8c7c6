/*
 * Handler that updates the activity by message code: 8 shows the overlay button, 1004 slides the
 * menu, 4 marks an image as loaded.
 */
package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MainHandler extends Handler {
	
	final MainActivity activity;
	
	MainHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {				
		
		case 8:	
			if (activity.overlayButton != null) {
				activity.overlayButton.setVisibility(View.VISIBLE);
			}			
			break;	
			
		case 1004:
			if (activity.ready) {
				activity.menuLayout.startAnimation(activity.slideIn);
				activity.menuLayout.setVisibility(View.VISIBLE);
				// ready flips on each pass, so successive 1004 messages alternate between sliding
				// the menu in and out.
				activity.ready = false;
			} else {
				activity.menuLayout.startAnimation(activity.slideOut);
				activity.ready = true;
			}
			break;	
			
		case 4:	
			// Each code 4 fills the next slot and advances startIndex, so the array needs room for
			// every such message.
			activity.imageLoaded[activity.startIndex++] = true;
			break;				
		}
	}	
}
