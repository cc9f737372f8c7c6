package com.jaldenor.superplumber;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jaldenor.superplumber.bitmap.SoundManager;

/**
 * Pause menu dialog with resume, restart, sound and help buttons.
 */
public class GameMenuDialog extends Dialog {
	/** Button to turn on/off the game sound (music + effects).*/
	Button soundButton;	
	/** Tags of the menu buttons*/
	final private int soundMessage = 10004;
	/**
	 * Close and restart tags equal the what codes the game handler acts on; the click listener
	 * forwards them as messages.
	 */
	final private int closeMessage = 200002;
	final private int restartMessage = 200003;
	final private int helpMessage = 200004;
	/**Listeners*/
	private View.OnClickListener buttonListener = new GameMenuDialogClickListener(this);
	/** Handler for sending messages back to main game screen.*/
	Handler handler;
	Context context;
	
	/**
	 * Create a new menu dialog.
	 * @param context Current activity instance
	 * @param theme Style for the dialog
	 * @param handler Main activity message handler
	 */
	public GameMenuDialog(Context context, int theme, Handler handler){
	   super(context, theme);
	   this.context = context;
	   this.handler = handler;
	}
	
	/**
	 * Initialize buttons on screen.
	 */
	private void initButtons() {
	    Button closeButton = (Button)findViewById(R.id.button_resume);
	    closeButton.setOnClickListener(buttonListener);
	    closeButton.setTag(closeMessage);
	    
	    Button restartButton = (Button)findViewById(R.id.button_restart);
	    restartButton.setOnClickListener(buttonListener);
	    restartButton.setTag(restartMessage);
	    
	    // Kept as a field so the click listener can change its background after a toggle.
	    soundButton = (Button)findViewById(R.id.button_sound);
	    soundButton.setOnClickListener(buttonListener);
	    soundButton.setTag(soundMessage);
	    
	    // The background matches the sound state at the moment the dialog is created.
	    if (SoundManager.isSoundEnabled()) {
	    	soundButton.setBackgroundResource(R.drawable.btn_music_open_bg);
	    } else {
	    	soundButton.setBackgroundResource(R.drawable.btn_music_close_bg);
	    }
	    Button helpButton = (Button)findViewById(R.id.button_help);
	    helpButton.setOnClickListener(buttonListener);
	    helpButton.setTag(helpMessage);
	}

	/**
	 * Create dialog window and add buttons.
	 * @param icicle Prior saved state of the process
	 */
	@Override
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    // The layout must be set before initButtons, whose findViewById calls look inside it.
	    setContentView(R.layout.dialog_game_menu);
	    
	    initButtons();
	}
	
	/**
	 * The back key closes the menu through the game's handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not dismiss directly; the game handler's 200002 case cancels the dialog
			// and clears the activity's reference.
			handler.sendEmptyMessage(closeMessage);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
