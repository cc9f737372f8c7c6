/*
 * Dialog button handler that dismisses the dialog, resets the app's dialogState to 0, opens
 * MenuActivity and finishes the game scene.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;
import android.content.Intent;

class ExitToMenuListener implements DialogInterface.OnClickListener {
    final GameActivityScene3 scene;


    ExitToMenuListener(GameActivityScene3 scene) {

        this.scene = scene;

    }


    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        this.scene.app.dialogState = 0;

        Intent div = new Intent(this.scene, MenuActivity.class);

        this.scene.startActivity(div);

        // Finishing the scene removes it from the back stack, so Back from the menu does not
        // return to it.
        this.scene.finish();

    }

}
