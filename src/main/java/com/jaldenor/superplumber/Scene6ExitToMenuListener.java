/*
 * Handles a dialog button in GameActivityScene6 by dismissing the dialog, setting
 * plumberApp.dialogState to 0, then opening MenuActivity and finishing the scene.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;
import android.content.Intent;

class Scene6ExitToMenuListener implements DialogInterface.OnClickListener{

    private final GameActivityScene6 scene;

	Scene6ExitToMenuListener(GameActivityScene6 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1){

        arg0.dismiss();
        scene.plumberApp.dialogState = 0;
        Intent myIntent = new Intent(scene, MenuActivity.class); //Go back to main menu
        scene.startActivity(myIntent);
        // Finishing the scene after launching the menu means Back from the menu does not return to
        // it.
        scene.finish();
	}
}
