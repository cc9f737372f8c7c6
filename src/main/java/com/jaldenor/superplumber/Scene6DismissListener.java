/*
 * Dismisses the clicked dialog and sets dialogState on the GameActivityScene6's plumberApp object
 * to 0.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;

class Scene6DismissListener implements DialogInterface.OnClickListener{

    private final GameActivityScene6 scene;

	Scene6DismissListener(GameActivityScene6 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1){

        arg0.dismiss();
        // The reset happens on any click, because the button index arg1 is never read.
        scene.plumberApp.dialogState = 0;
	}
}
