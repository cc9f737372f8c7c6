/*
 * Dismisses the clicked dialog and sets dialogState on the GameActivityScene5's app object to 0.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;

class Scene5DismissListener implements DialogInterface.OnClickListener{

    private final GameActivityScene5 scene;

	Scene5DismissListener(GameActivityScene5 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1){

        // The button index arg1 is never read, so every button using this listener acts the same.
        arg0.dismiss();
        scene.app.dialogState = 0;
	}
}
