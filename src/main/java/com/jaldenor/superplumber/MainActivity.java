package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaldenor.superplumber.bitmap.SoundManager;

/**
 * Home screen. It runs the three looping flame sprites and the menu buttons, and it can show a
 * one-off overlay when launched with a "from" extra of 1008.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private ImageButton playButton;
	private Button rateButton;
	private Button exitButton;
	private Button feedbackButton;
	private Button soundButton;
	private Button aboutButton;
	private Button helpButton;
	private Button rankButton;
	private Button startButton;

	private ImageView leftSprite;
	private ImageView middleSprite;
	private ImageView rightSprite;

	private AnimationDrawable leftAnimation;
	private AnimationDrawable middleAnimation;
	private AnimationDrawable rightAnimation;

	private View contentView;

	private float density;

	private Intent intent;
	private PlumberApp app;

	public static AdView adView;

	private View overlay;
	Button overlayButton;
	private ImageView[] imageViews;
	int startIndex;
	private AlphaAnimation fadeIn;
	private int sourceFrom;
	boolean ready;
	boolean[] imageLoaded;
	Dialog dialog;

	private RelativeLayout rootLayout;
	private RelativeLayout.LayoutParams overlayParams;
	RelativeLayout menuLayout;
	private RelativeLayout playLayout;
	TranslateAnimation slideIn;
	TranslateAnimation slideOut;

	private final String pageName = "游戏主界面";
	Context context;

	private void initViews() {
		contentView = findViewById(R.id.main_rl_content);
		playButton = (ImageButton) findViewById(R.id.main_ib_play);
		rateButton = (Button) findViewById(R.id.main_bt_rate);
		exitButton = (Button) findViewById(R.id.main_bt_exit);
		feedbackButton = (Button) findViewById(R.id.main_bt_feedback);
		soundButton = (Button) findViewById(R.id.main_bt_sound);
		aboutButton = (Button) findViewById(R.id.main_bt_about);
		helpButton = (Button) findViewById(R.id.main_bt_help);
		rankButton = (Button) findViewById(R.id.main_bt_rank);
		menuLayout = (RelativeLayout) findViewById(R.id.main_rl);
		playLayout = (RelativeLayout) findViewById(R.id.main_ib_play_layout);
		startButton = (Button) findViewById(R.id.main_bt_start);

		playButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		rankButton.setOnClickListener(this);
		startButton.setOnClickListener(new OpenCoinShopListener(this));

		leftSprite = (ImageView) findViewById(R.id.main_iv_menu_fire1);
		leftAnimation = (AnimationDrawable) leftSprite.getBackground();
		leftAnimation.setOneShot(false);
		animateSprite(leftSprite);

		middleSprite = (ImageView) findViewById(R.id.main_iv_menu_fire2);
		middleAnimation = (AnimationDrawable) middleSprite.getBackground();
		middleAnimation.setOneShot(false);
		animateSprite(middleSprite);

		rightSprite = (ImageView) findViewById(R.id.main_iv_menu_fire3);
		rightAnimation = (AnimationDrawable) rightSprite.getBackground();
		rightAnimation.setOneShot(false);
		animateSprite(rightSprite);

		// The slide distance is in pixels, so density must already be set. onCreate reads it
		// before calling initViews. With density 2 the menu moves 270 px over 500 ms.
		slideIn = new TranslateAnimation(0, 0, 135 * density, 0);
		slideIn.setDuration(500);
		slideIn.setFillAfter(true);
		slideOut = new TranslateAnimation(0, 0, 0, 135 * density);
		slideOut.setDuration(500);
		slideOut.setFillAfter(true);

		// Both slides share one listener. It is a field initializer, so it already exists here,
		// before onCreate runs.
		slideIn.setAnimationListener(animationListener);
		slideOut.setAnimationListener(animationListener);

		ready = true;

		// The overlay is built only for the 1008 launch. Any other value, including the 0 used
		// when there are no extras, shows the normal content.
		if (sourceFrom == 1008) {
			overlay = View.inflate(this, R.layout.main_overlay, null);

			overlayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// rootLayout must be the inflated content view from onCreate. Because the overlay is
			// added to it, the activity-level findViewById calls below can reach the overlay's
			// children.
			rootLayout.addView(overlay, overlayParams);

			ImageView bgCover = (ImageView) findViewById(R.id.main_overlay_bg_cover);
			ImageView bgStrip = (ImageView) findViewById(R.id.main_overlay_bg_strip);
			ImageView bgCloud = (ImageView) findViewById(R.id.main_overlay_bg_cloud);
			ImageView bgBanner = (ImageView) findViewById(R.id.main_overlay_bg_banner);
			ImageView bgWall = (ImageView) findViewById(R.id.main_overlay_bg_wall);
			ImageView bgSign = (ImageView) findViewById(R.id.main_overlay_bg_sign);

			// Literal sizes are multiplied by app.scale. The "n / 3" terms use int division first,
			// but every numerator here is a multiple of 3 (for example, -285 / 3 = -95), so
			// nothing is lost. The (int) cast truncates toward zero: 163.33 * 1.5 = 244.995 gives
			// 244.
			LayoutParams coverParams = (LayoutParams) bgCover.getLayoutParams();
			coverParams.width = (int) (163.33 * app.scale);
			coverParams.height = (int) (289.33 * app.scale);
			coverParams.leftMargin = (int) (15 / 3 * app.scale);
			coverParams.topMargin = (int) (18 / 3 * app.scale);
			bgCover.setLayoutParams(coverParams);

			LayoutParams stripParams = (LayoutParams) bgStrip.getLayoutParams();
			stripParams.width = (int) (121.33 * app.scale);
			stripParams.height = (int) (25.33 * app.scale);
			stripParams.leftMargin = (int) (-285 / 3 * app.scale);
			bgStrip.setLayoutParams(stripParams);

			LayoutParams cloudParams = (LayoutParams) bgCloud.getLayoutParams();
			cloudParams.width = (int) (1068 / 3 * app.scale);
			cloudParams.height = (int) (540 / 3 * app.scale);
			cloudParams.leftMargin = (int) (-60 / 3 * app.scale);
			cloudParams.topMargin = (int) (18 / 3 * app.scale);
			bgCloud.setLayoutParams(cloudParams);

			LayoutParams bannerParams = (LayoutParams) bgBanner.getLayoutParams();
			bannerParams.width = (int) (201.33 * app.scale);
			bannerParams.height = (int) (36.67 * app.scale);
			bannerParams.leftMargin = (int) (-540 / 3 * app.scale);
			bannerParams.topMargin = (int) (60 / 3 * app.scale);
			bgBanner.setLayoutParams(bannerParams);

			LayoutParams wallParams = (LayoutParams) bgWall.getLayoutParams();
			wallParams.width = (int) (430.67 * app.scale);
			wallParams.height = (int) (197.33 * app.scale);
			wallParams.rightMargin = (int) (15 / 3 * app.scale);
			wallParams.bottomMargin = (int) (18 / 3 * app.scale);
			bgWall.setLayoutParams(wallParams);

			LayoutParams signParams = (LayoutParams) bgSign.getLayoutParams();
			signParams.width = (int) (564 / 3 * app.scale);
			signParams.height = (int) (38.67 * app.scale);
			signParams.topMargin = (int) (-228 / 3 * app.scale);
			bgSign.setLayoutParams(signParams);

			overlayButton = ((Button) overlay.findViewById(R.id.main_overlay_button_continue));
			overlayButton.setOnClickListener(this);

			fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(500);
			fadeIn.setFillAfter(true);

			// Six slots, looked up by the names img1 to img6, so the layout has to define those
			// ids.
			imageLoaded = new boolean[6];
			imageViews = new ImageView[6];

			for (int i = 0; i < imageViews.length; i++) {
				imageLoaded[i] = false;
				String imgViewName = String.format("img%d", i + 1);
				int imgViewResId = getResources().getIdentifier(imgViewName, "id", getPackageName());
				imageViews[i] = (ImageView) findViewById(imgViewResId);

				AlphaAnimation imageFade = new AlphaAnimation(0, 1);
				imageFade.setDuration(500);
				imageFade.setFillAfter(true);
				// Image i starts fading in after i * 1500 ms (0, 1.5 s, up to 7.5 s), and each
				// fade lasts 500 ms.
				imageFade.setStartOffset(i * 1500);
				imageViews[i].setAnimation(imageFade);
				// startNow makes the start offset count from this moment rather than from the
				// first draw.
				imageFade.startNow();
				// One message 4 is posted per image, at 0, 2, 4, 6, 8 and 10 s.
				handler.sendEmptyMessageDelayed(4, i * 2000);
			}
		} else {
			contentView.setVisibility(View.VISIBLE);
			// On this path the overlay is normally still null, so the check avoids touching a view
			// that was never inflated.
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shrinks the sprite to 40% about its centre and fades it to half alpha over 1 s. fillAfter
	 * keeps that end state until the end listener takes over.
	 */
	final void animateSprite(ImageView sprite) {
		ScaleAnimation spriteScale = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation spriteFade = new AlphaAnimation(1, 0.5f);

		AnimationSet spriteAnimation = new AnimationSet(true);
		spriteAnimation.addAnimation(spriteScale);
		spriteAnimation.addAnimation(spriteFade);
		spriteAnimation.setDuration(1000);
		spriteAnimation.setFillAfter(true);
		sprite.startAnimation(spriteAnimation);
		spriteAnimation.setAnimationListener(new ImageAnimationEndListener(this, sprite));
	}

	/**
	 * Not cancelable by back or by touching outside, so only the two buttons can close it.
	 */
	private void showExitDialog() {
		AlertDialog exitDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_exit).setMessage(R.string.dialog_msg_exit)
				.setPositiveButton(R.string.dialog_button_ok, new ExitAppListener(this))
				.setNegativeButton(R.string.dialog_button_cancel, new DismissOnlyListener(this)).create();
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setCancelable(false);
		exitDialog.show();
	}

	/**
	 * Starts at scale 0.4 and alpha 0.5, the exact end state of animateSprite, so chaining the two
	 * shows no jump.
	 */
	final void pulseSprite(ImageView sprite) {
		ScaleAnimation spriteScale = new ScaleAnimation(0.4f, 0.9f, 0.4f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation spriteFade = new AlphaAnimation(0.5f, 0.9f);

		AnimationSet spriteAnimation = new AnimationSet(true);
		spriteAnimation.addAnimation(spriteScale);
		spriteAnimation.addAnimation(spriteFade);
		spriteAnimation.setDuration(1500);
		sprite.startAnimation(spriteAnimation);
		spriteAnimation.setAnimationListener(new ShowAnimationEndListener(this, sprite));
	}

	private void startFlames() {
		leftAnimation.start();
		middleAnimation.start();
		rightAnimation.start();
	}

	/**
	 * Stops and restarts with window focus, so the flames pause while a dialog or another window
	 * has focus.
	 */
	private void stopFlames() {
		leftAnimation.stop();
		middleAnimation.stop();
		rightAnimation.stop();
	}

	private void playClickAnimation() {
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(100);
		scale.setInterpolator(new AccelerateInterpolator());
		playLayout.setAnimation(scale);
	}

	/**
	 * A field initializer, so the handler exists before onCreate and before initViews posts to it.
	 */
	Handler handler = new MainHandler(this);

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_ib_play:
			playClickAnimation();
			intent = new Intent(this, SceneActivity.class);
			startActivity(intent);
			break;
		case R.id.main_bt_rate:
			// This local shadows the intent field, which this branch leaves unchanged.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.info_market_url)));
			startActivity(intent);
			handler.sendEmptyMessage(1004);
			break;
		case R.id.main_bt_feedback:
			handler.sendEmptyMessage(1004);
			break;
		case R.id.main_bt_rank:
			app.showNameDialog(this, 1);
			handler.sendEmptyMessage(1004);
			break;
		case R.id.main_bt_sound:
			// The state is read back after toggling so the icon matches what SoundManager now
			// reports.
			SoundManager.setSoundEnabled(!SoundManager.isSoundEnabled());
			if (SoundManager.isSoundEnabled()) {
				soundButton.setBackgroundResource(R.drawable.ic_menu_sound_on);
			} else {
				soundButton.setBackgroundResource(R.drawable.ic_menu_sound_off);
			}
			handler.sendEmptyMessage(1004);
			break;
		case R.id.main_bt_exit:
			showExitDialog();
			break;
		case R.id.main_bt_help:
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_custom);
			TextView textView = ((TextView) dialog.findViewById(R.id.custom_dialog_title));
			textView.setText("HELP");
			((TextView) dialog.findViewById(R.id.custom_dialog_title_shadow)).setText("HELP");
			// The title is drawn as a 5 px stroke outline. A separate shadow view carries the same
			// text underneath.
			Paint paint = textView.getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			((TextView) dialog.findViewById(R.id.custom_dialog_msg)).setText(getString(R.string.plumber_tips_msg));
			((Button) dialog.findViewById(R.id.custom_dialog_ok)).setOnClickListener(new CancelDialogOnClickListener(this));
			// Skips show() when the activity is finishing, since its window may already be going
			// away.
			if (dialog != null && !dialog.isShowing() && !isFinishing()) {
				dialog.show();
			}
			handler.sendEmptyMessage(1004);
			break;
		case R.id.main_bt_about:
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_custom);
			textView = ((TextView) dialog.findViewById(R.id.custom_dialog_title));
			textView.setText("关于");
			((TextView) dialog.findViewById(R.id.custom_dialog_title_shadow)).setText("关于");
			paint = textView.getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			textView = ((TextView) dialog.findViewById(R.id.custom_dialog_msg));
			Resources res = getResources();
			// Reads indexes 0 to 6, so R.array.about needs at least seven entries.
			String[] strings = res.getStringArray(R.array.about);
			textView.setText(strings[0] + "\n" + strings[1] + "\n" + strings[2] + "\n" + strings[3] + "\n" + strings[4] + "\n" + strings[5] + "\n"
					+ strings[6] + "\n");
			((Button) dialog.findViewById(R.id.custom_dialog_ok)).setOnClickListener(new CancelDialogOnClickListener(this));
			if (dialog != null && !dialog.isShowing() && !isFinishing()) {
				dialog.show();
			}
			handler.sendEmptyMessage(1004);
			break;
		// This button exists only inside the overlay, so overlay is non-null here.
		case R.id.main_overlay_button_continue:
			contentView.setVisibility(View.VISIBLE);
			overlay.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, otherwise Android throws.
		// That is why it comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		context = this;
		com.stats.agent.StatsAgent.setDebugMode(true);
		com.stats.agent.StatsAgent.setAutoTracking(false);
		com.stats.agent.StatsAgent.init(this);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		rootLayout = (RelativeLayout) View.inflate(this, R.layout.activity_main, null);
		setContentView(rootLayout);
		app = (PlumberApp) getApplicationContext();
		Bundle extras = this.getIntent().getExtras();
		// Missing extras count as 0, so the overlay path is skipped.
		sourceFrom = extras == null ? 0 : extras.getInt("from");
		startIndex = 0;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, so an 800x480 background takes 768,000
		// bytes instead of 1,536,000.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = getResources().openRawResource(R.drawable.ic_bg_home);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		findViewById(R.id.main_rl_content).setBackgroundDrawable(drawable);
		initViews();

		// Message 8 is posted only for the 1008 launch. It is delayed 5000 ms when isFirstRun()
		// returns false (the flag is marked done first), and 100 ms otherwise.
		if (!app.isFirstRun()) {
			app.setFirstRunDone();
			if (sourceFrom == 1008) {
				handler.sendEmptyMessageDelayed(8, 5000);
			}
		} else if (sourceFrom == 1008) {
			handler.sendEmptyMessageDelayed(8, 100);
		}

		cn.sdk.loader.SdkLoader sdkLoader = new cn.sdk.loader.SdkLoader(this);
		sdkLoader.load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back always opens the exit dialog and returns true, so the default finish never happens.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showExitDialog();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private Animation.AnimationListener animationListener = new MenuSlideListener(this);

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.StatsAgent.onPageEnd(pageName);
		com.stats.agent.StatsAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.StatsAgent.onPageStart(pageName);
		com.stats.agent.StatsAgent.onResume(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			startFlames();
		} else {
			stopFlames();
		}
	}

}
