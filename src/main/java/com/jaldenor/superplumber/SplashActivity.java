package com.jaldenor.superplumber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Every way out of this screen opens MainActivity with the same "from" extra.
 */
public class SplashActivity extends Activity {

	boolean clicked = false;
	Handler handler = new SplashHandler(this);
	private PlumberApp app;

	// Opens the main screen and closes the splash
	final void startMainActivity() {
		Intent i = new Intent(SplashActivity.this, MainActivity.class);
		i.putExtra("from", 1008);
		startActivity(i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.splash_layout);
			app = ((PlumberApp) getApplicationContext());

			// Hand over to the handler right away.
			handler.sendEmptyMessageDelayed(1, 0);
		} catch (Exception e) {
			// If the splash can't be shown, go straight to the main screen.
			Intent i = new Intent(SplashActivity.this, MainActivity.class);
			i.putExtra("from", 1008);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Any touch skips the splash and starts the main activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After finish() the activity is finishing, so further touches don't start MainActivity
		// again.
		if (!isFinishing()) {
			clicked = true;
			startMainActivity();
		}
		return true;
	}
}
