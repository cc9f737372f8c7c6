/*
 * Handles the pause menu's buttons by the Integer tag each one carries. Resume and restart go as
 * empty messages to the game's handler. The sound button flips SoundManager and swaps its icon at
 * once, and help opens a new dialog with the tips text.
 */
package com.jaldenor.superplumber;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldenor.superplumber.bitmap.SoundManager;

class GameMenuDialogClickListener implements View.OnClickListener {
	final GameMenuDialog dialog;
	
	GameMenuDialogClickListener(GameMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Process button click within the dialog window.
	 * @param view The UI element that was clicked
	 */
	@Override
	public void onClick(View view) {
		// Every clicked view must carry an Integer tag; the codes match the ones GameMenuDialog
		// sets.
		int tag = ((Integer)view.getTag()).intValue();
		switch(tag) {
			case 200002:
				dialog.handler.sendEmptyMessage(200002);
			    break;
			case 200003:
				dialog.handler.sendEmptyMessage(200003);
			    break;
			case 10004:
				// Flips the setting, then reads it back to pick the icon.
				SoundManager.setSoundEnabled(!SoundManager.isSoundEnabled());
				if (SoundManager.isSoundEnabled()) {
					dialog.soundButton.setBackgroundResource(R.drawable.btn_music_open_bg);
				} else {
					dialog.soundButton.setBackgroundResource(R.drawable.btn_music_close_bg);
				}
			    break;			    
			case 200004:
				Dialog helpDialog = new Dialog(dialog.context, R.style.DialogSlideAnim);
			    helpDialog.setContentView(R.layout.dialog_help);
			    TextView headingView = (TextView)helpDialog.findViewById(R.id.dialog_title);
			    TextView helpView = (TextView)helpDialog.findViewById(R.id.dialog_text);
			    Paint paint = headingView.getPaint();
			    // Stroke style with width 5 draws the heading as outlined text.
			    paint.setStyle(Paint.Style.STROKE);
			    paint.setStrokeWidth(5);
			    ((TextView)helpDialog.findViewById(R.id.dialog_text)).setText(dialog.context.getString(R.string.plumber_tips_msg));			    
			    Button doneButton = (Button)helpDialog.findViewById(R.id.dialog_button);
			    doneButton.setOnClickListener(new DialogCancelListener(this, helpDialog));
			    if(helpDialog != null){
	                if(!helpDialog.isShowing()){
	                	helpDialog.show();
	                }
			 	}
			    break;			    
		}
	}
}
