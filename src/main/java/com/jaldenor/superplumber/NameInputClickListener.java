/*
 * Handles the two buttons of the player-name dialog, which are told apart by the Integer tag on
 * the clicked view: tag 0 confirms and tag 1 cancels.
 */
package com.jaldenor.superplumber;

import android.content.Intent;
import android.view.View;

class NameInputClickListener implements View.OnClickListener{

	final PlumberApp app;
	NameInputClickListener(PlumberApp app){
		this.app=app;
	}
	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		if(tag==0){
			String tmpName = app.inputField.getText().toString();
			boolean changeName = false;
			// The name is saved only when it differs from the stored one, and changeName tells the
			// ranking screen whether that happened.
			if(!tmpName.equals(app.playerName)){
				app.playerName = tmpName;
				app.saveName();
				changeName = true;
			}
			// Only mode 1 opens the ranking screen; with any other mode, confirming just closes
			// the dialog.
			if(app.nameDialogMode!=0){
				if(app.nameDialogMode == 1){
					Intent intent = new Intent(app.context,RankingActivity.class);
					intent.putExtra("changename", changeName);
					app.context.startActivity(intent);
				}
			}
			
			if(app.dialog!=null)
				if(app.dialog.isShowing())
					app.dialog.dismiss();
		}else if(tag==1){
			if(app.dialog!=null)
				if(app.dialog.isShowing())
					app.dialog.dismiss();
		}
	}
}
