/*
 * Handles GameActivityScene5 buttons by view id. It toggles sound, opens the menu through message
 * 200001, shows or hides the tool button, and spends a clear charge to remove every tray piece.
 * When the needed item is missing, it starts GetCoinActivity instead.
 */
package com.jaldenor.superplumber;

import android.content.Intent;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;

class Scene5ClickListener implements View.OnClickListener {
    final GameActivityScene5 scene;

    Scene5ClickListener(GameActivityScene5 scene) {

        this.scene = scene;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_sound_set) {
            // Flips the sound setting; afterwards the icon is set to crown_off when sound is
            // enabled and crown_on when disabled.
            boolean enabled = false;
            if (!SoundManager.isSoundEnabled()) {
                enabled = true;
            }
            SoundManager.setSoundEnabled(enabled);
            if (SoundManager.isSoundEnabled()) {
                this.scene.soundButton.setImageResource(R.drawable.crown_off);
            } else {
                this.scene.soundButton.setImageResource(R.drawable.crown_on);
            }
        } else if (view.getId() == R.id.button_back) {
            this.scene.handler.sendEmptyMessage(200001);
        } else if (view.getId() == R.id.button_hint) {
            this.scene.toolButton.setVisibility(View.VISIBLE);
            // GetCoinActivity opens only when the boom count is exactly zero; the tool button is
            // shown either way.
            if (this.scene.app.getBoomCount() == 0) {
                Intent div = new Intent(this.scene, GetCoinActivity.class);
                this.scene.startActivity(div);
            }
        } else if (view.getId() == R.id.button_tool) {
            this.scene.toolButton.setVisibility(View.GONE);
            this.scene.app.getBoomCount();
        } else if (view.getId() == R.id.button_pause) {
            // Each piece is removed from the board before the list is cleared. Example: with 2
            // clears left, all pieces go, 1 clear remains, and the counter is redrawn from
            // img_daoju with the new count.
            if (this.scene.app.getClearCount() > 0) {
                for (int idx = 0; idx < this.scene.trayPieces.size(); idx++)
                    this.scene.board.removeView(this.scene.trayPieces.get(idx));
                this.scene.trayPieces.clear();
                this.scene.app.setClearCount(-1 + this.scene.app.getClearCount());
                this.scene.toolLeft.setBackgroundResource(this.scene.getDrawableResId("img_daoju",
                        this.scene.app.getClearCount()));
            } else {
                Intent div = new Intent(this.scene, GetCoinActivity.class);
                this.scene.startActivity(div);
            }
        }
    }

}
