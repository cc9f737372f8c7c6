/*
 * Runs one level of a pipe-connecting puzzle whose board is 32 tile codes in tiles, laid out 8 per
 * row and shown through a GridView adapter. initLevel fills the board from a fixed array or a
 * per-level digit string, and startTimer runs a repeating tick task. checkStart walks the pipes
 * depth-first from tile 0 through tryExpand, tryMove and canConnect, pushing each reached tile
 * onto path with its depth. It reports a win only when the walk reaches the opening below tile 31
 * and no open pipe end led nowhere. A win stops the timer and sends message 2 to handler; the
 * result dialog buttons then retry, advance or leave through onClick.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaldenor.superplumber.adapter.BitmapGalleryAdapter;
import com.jaldenor.superplumber.overlay.StartOverlayView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;

public class GameActivity extends Activity implements View.OnClickListener {

	/**
	 * Starting score for every attempt; retry and next level set it back to 5010, and saveScore
	 * stores it per level.
	 */
	public int score = 5010;
	/**
	 * Grows by 200 each time a pause item is spent, and is reset to 0 with the score.
	 */
	int bonus = 0;
	/**
	 * Message code that makes handler open the in-game menu; the menu button and onPause both send
	 * it.
	 */
	private final int msgMenu = 200001;
	private final int msgResume = 200002;
	private final int msgRestart = 200003;

	Dialog alertDialog;

	Handler handler = new GameHandler(this);

	private Timer timer;

	ProgressBar timeBar;
	private ImageView digit1View, digit2View, digit3View;
	ImageView timerIcon1, timerIcon2, timerIcon3;

	RelativeLayout boardLayout, effectLayout;

	private ImageView backgroundView;
	GridView gridView;
	private ImageButton menuButton;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	ImageView item1View, item2View;
	ImageButton pauseButton, item2Button;
	Button item1Button;

	/**
	 * Board cells in row-major order, 8 per row, so index = row * 8 + column and cell 31 is the
	 * bottom-right corner; each value is a pipe code such as 11 or 23.
	 */
	int[] tiles = new int[32];

	/**
	 * Entries are int[3] {offset used to step in, tile index, depth}; checkStart clears it and
	 * seeds it with tile 0 at depth 0.
	 */
	private Stack path = new Stack<>();
	private boolean blocked;// 路径被阻塞
	int pathStart = 0;
	/**
	 * Largest depth on path after checkStart, so the number of steps from tile 0 to the farthest
	 * reached tile.
	 */
	int pathLength = 0;
	/**
	 * Set only when tile 31 has an opening toward the cell below it, which is the board's exit.
	 */
	private boolean reachedEnd;
	private GameTickTask tickTask;

	/**
	 * Set 10 above the bar's maximum of 5000 so the first ticks start just over a full bar.
	 */
	int timeLeft;
	PlumberApp app;
	ResultDialog resultDialog;
	public boolean finished;

	int oldStars;

	DisplayMetrics metrics;
	// 缓存图片的HashMap
	public HashMap bitmapCache;
	boolean windowFocused = true;
	Runnable tickRunnable = new PathTicker(this);

	BitmapGalleryAdapter adapter;
	ImageView frameView;

	/**
	 * Builds a drawable name from a prefix and a number, e.g. "img_daoju" and 3 give "img_daoju3";
	 * getIdentifier returns 0 when no such drawable exists.
	 */
	int getImageId(String imageName, int number) {
		int id = getResources().getIdentifier(
				String.format("%s%d", imageName, number), "drawable",
				getPackageName());
		return id;
	}

	/**
	 * Steps from tile x by offset t2 (±1 horizontally, ±8 vertically) and recurses into the
	 * neighbour; an opening that does not connect either marks the exit or sets blocked, which
	 * stops every later step.
	 */
	private boolean tryMove(int x, int t2) {
		int t1 = x + t2;
		if (canConnect(x, t2)) {
			if (blocked)
				return false;
			// A tile already on path is not pushed again, so loops in the pipes end here without
			// counting as a leak.
			if (isOnPath(t1))
				return false;

			int[] a = { t2, t1, depthOf(x) + 1 };
			path.addElement(a);
			if (tryExpand(t1)) {
				return true;
			}
		} else {
			// Tile 31 pointing down (31 + 8 = 39 is off the board) is the exit, so that failed
			// connection is the goal instead of a leak.
			if (x == 31 && t2 == 8) {
				reachedEnd = true;

			} else {
				// 如果路径被阻塞，下一次循环时将失败
				blocked = true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Turns a piece type digit into a random orientation with equal odds, e.g. type 2 with f = 0.6
	 * gives 23; type 4 has one orientation and any other type gives 0.
	 */
	private int randomPipe(int type) {
		double f = Math.random();
		int tmp = 0;
		switch (type) {
		case 1: {
			tmp = (f < 0.5) ? 11 : 12;
			break;
		}
		case 2: {
			tmp = (f < 0.25) ? 21 : ((f < 0.5) ? 22 : ((f < 0.75) ? 23 : 24));
			break;
		}
		case 3: {
			tmp = (f < 0.25) ? 31 : ((f < 0.5) ? 32 : ((f < 0.75) ? 33 : 34));
			break;
		}
		case 4: {
			tmp = 41;
			break;
		}
		case 5: {
			tmp = (f < 0.25) ? 51 : ((f < 0.5) ? 52 : ((f < 0.75) ? 53 : 54));
			break;
		}
		default: {
		}
		}
		return tmp;
	}

	/**
	 * True when the neighbour at x + offset is on the board and its pipe has an opening facing
	 * back toward x; offset must be ±1 or ±8, since the lists exist only for those.
	 */
	private boolean canConnect(int x, int offset) {
		int t1 = x + offset;
		if (t1 < 0 || t1 >= 32)
			return false;
		int[] dirs = null;
		switch (offset) {
		case +1: {
			// Stops a step right from column 7 (or left from column 0 below) from wrapping onto
			// the next row.
			if (x % 8 == 7)
				return false;
			// Codes that open to the left, so they accept a pipe coming from the left; each list
			// below holds the codes open on the side facing x.
			dirs = new int[] { 12, 24, 23, 32, 31, 34, 51, 41 };
			break;
		}
		case -1: {
			if (x % 8 == 0)
				return false;
			dirs = new int[] { 12, 21, 22, 32, 33, 34, 53, 41 };
			break;
		}
		case +8: {
			dirs = new int[] { 11, 21, 24, 32, 33, 31, 52, 41 };
			break;
		}
		case -8: {
			dirs = new int[] { 11, 23, 22, 31, 33, 34, 54, 41 };
			break;
		}
		}
		// binarySearch needs a sorted array and the lists are written unsorted.
		Arrays.sort(dirs);
		return Arrays.binarySearch(dirs, tiles[t1]) >= 0;
	}

	/**
	 * Linear scan of path for an entry whose tile index is x.
	 */
	private boolean isOnPath(int x) {
		for (int i = path.size() - 1; i >= 0; i--) {
			int o[] = (int[]) path.elementAt(i);
			if (x == o[1])
				return true;
		}
		return false;
	}

	/**
	 * Depth of tile x on path, scanning from the newest entry; 0 when x is absent, which is also
	 * tile 0's own depth.
	 */
	private int depthOf(int x) {
		for (int i = path.size() - 1; i >= 0; i--) {
			int o[] = (int[]) path.elementAt(i);
			if (x == o[1]) {
				return o[2];
			}
		}
		return 0;
	}

	/**
	 * Collects, in push order, every path entry at one depth, i.e. all tiles the same number of
	 * steps from tile 0.
	 */
	final Stack pathAtDepth(int depth) {
		Stack ret = new Stack();
		for (Iterator i = path.iterator(); i.hasNext();) {
			int[] o = (int[]) i.next();
			if (o[2] == depth)
				ret.add(o);
		}
		return ret;
	}

	/**
	 * Shows the level number as up to three digit images, e.g. level 123 gives img_bizhi1,
	 * img_bizhi2, img_bizhi3 and level 47 hides the third view.
	 */
	private void updateLevelDigits(){
		int levelNumber = app.level;
		if (levelNumber < 10) {
			digit1View.setVisibility(View.VISIBLE);
			digit1View.setBackgroundResource(getImageId("img_bizhi", levelNumber));
			digit2View.setVisibility(View.GONE);
			digit3View.setVisibility(View.GONE);
		} else if (levelNumber < 100) {
			int shi = levelNumber / 10;
			int ge = levelNumber % 10;
			digit1View.setVisibility(View.VISIBLE);
			digit2View.setVisibility(View.VISIBLE);
			digit1View.setBackgroundResource(getImageId("img_bizhi", shi));
			digit2View.setBackgroundResource(getImageId("img_bizhi", ge));
			digit3View.setVisibility(View.GONE);
		} else {
			int bai = levelNumber / 100;
			int shi = (levelNumber % 100) / 10;
			int ge = (levelNumber % 10);
			digit1View.setVisibility(View.VISIBLE);
			digit2View.setVisibility(View.VISIBLE);
			digit3View.setVisibility(View.VISIBLE);
			digit1View.setBackgroundResource(getImageId("img_bizhi", bai));
			digit2View.setBackgroundResource(getImageId("img_bizhi", shi));
			digit3View.setBackgroundResource(getImageId("img_bizhi", ge));
		}
	}
	
	/**
	 * Resets timer display and scene effects, then refills tiles; must run before a new adapter is
	 * built on tiles.
	 */
	protected void initLevel() {
		gridView.setEnabled(true);
		timerIcon1.setVisibility(View.VISIBLE);
		timerIcon2.setVisibility(View.VISIBLE);
		timerIcon3.setVisibility(View.VISIBLE);
		timeBar.setProgress(5 * 1000);
		timeLeft = 5 * 1000 + 10;
		updateLevelDigits();
		// Scene 2 rewinds both frame animations to their first frame and clears the effect
		// layout's animation left from the last level.
		if (app.scene == 2) {
			AnimationDrawable an0 = (AnimationDrawable) ((ImageView) findViewById(R.id.sen_ping0))
					.getDrawable();
			an0.selectDrawable(0);
			an0.stop();
			AnimationDrawable an1 = (AnimationDrawable) ((ImageView) findViewById(R.id.sen_ping1))
					.getDrawable();
			an1.selectDrawable(0);
			an1.stop();
			findViewById(R.id.animatelayout).clearAnimation();
		}

		if (app.scene == 2 && app.level == 1) {
			tiles = new int[] { 11, 12, 12, 12, 12, 53, 11, 11, 21, 12, 12, 11, 12, 41,
					12, 23, 12, 12, 12, 12, 11, 51, 11, 11, 11, 11, 11, 11, 11,
					11, 11, 11 };
			// The overlay carries id 2000, so any earlier one is removed first to keep a single
			// overlay on the board.
			if(findViewById(2000)!=null)
				boardLayout.removeView(findViewById(2000));
			StartOverlayView overlay = new StartOverlayView(this, metrics);
			overlay.setId(2000);
			boardLayout.addView(overlay);
		} else if (app.scene == 1 && app.level == 1) {
			tiles = new int[] { 11, 24, 12, 21, 12, 21, 23, 22, 11, 22, 12, 22, 11, 11,
					11, 24, 21, 24, 12, 21, 12, 23, 21, 23, 22, 24, 11, 12, 23,
					24, 21, 11 };
			if(findViewById(2000)!=null)
				boardLayout.removeView(findViewById(2000));
			StartOverlayView overlay = new StartOverlayView(this, metrics);
			overlay.setId(2000);
			boardLayout.addView(overlay);
		} else {
			// Other levels come from the string resource "scene<s>_level<l>", one digit per cell
			// giving a piece type; it must hold only digits and at most 32 of them.
			String lvName = "scene" + app.scene + "_level" + app.level;
			String ss = getString(getResources().getIdentifier(lvName, "string",
					getPackageName()));

			String[] strs = ss.split("");
			for (int i = 0, len = strs.length; i < len; i++) {
				// Splitting on "" can yield empty pieces, which are skipped.
				if (strs[i] == null || strs[i].equals(""))
					continue;
				int tmp = Integer.parseInt(strs[i]);
				// A 0 digit means a random piece type from 1 to 5.
				if (tmp == 0) {
					tmp = new Random().nextInt(5) + 1;
				}
				tiles[i] = randomPipe(tmp);
			}
		}
	}

	/**
	 * Expands from tile x along every opening its code has, calling tryMove for each; codes
	 * without a case here (including 51 to 54) leave a as null, so a walk that enters them stops
	 * there without setting blocked.
	 */
	public boolean tryExpand(int x) {
		int a[] = null;
		int type = tiles[x];
		switch (type) {
		case 24: {// ┘
			a = new int[] { -1, -8 };
			break;
		}
		case 21: {// └
			a = new int[] { -8, +1 };
			break;
		}
		case 23: {// ┐
			a = new int[] { -1, +8 };
			break;
		}
		case 22: {// ┌
			a = new int[] { +8, +1 };
			break;
		}
		case 11: {// |
			a = new int[] { -8, +8 };
			break;
		}
		case 12: {// _
			a = new int[] { -1, +1 };
			break;
		}
		case 31: {// ┤
			a = new int[] { -1, -8, +8 };
			break;
		}
		case 32: {// ┴
			a = new int[] { -1, -8, +1 };
			break;
		}
		case 33: {// ├
			a = new int[] { +1, -8, +8 };
			break;
		}
		case 34: {// ┬
			a = new int[] { -1, +1, +8 };
			break;
		}
		case 41: {// 十
			a = new int[] { -1, -8, +8, +1 };
			break;
		}
		}
		if (a != null) {
			for (int i = 0, len = a.length; i < len; i++) {
				int t2 = a[i];
				// Tile 0's upward opening is the entrance, so it is not treated as an open end.
				if (x == 0 && t2 == -8) {
					continue;
				}

				// Once any branch leaked, the remaining openings are not explored.
				if (blocked)
					break;

				if (tryMove(x, t2))
					return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Creates a timer only when none is running; stopTimer nulls the field, so a cancelled
	 * java.util.Timer is never reused. The task first runs after 10 ms, then every 100 ms.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new GameTimer(this);
			tickTask = new GameTickTask(this);
			timer.schedule(tickTask, 10, 100);
		}
	}
	
	/**
	 * Recycles every cached bitmap and drops the start overlay before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (bitmapCache != null) {
			Set<String> keys = bitmapCache.keySet();
			for (String key : keys) {
				Bitmap bitmap = (Bitmap) bitmapCache.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		if(findViewById(2000)!=null)
			boardLayout.removeView(findViewById(2000));
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_retry: {
			// The timer is stopped first because startTimer does nothing while a timer exists, so
			// this forces a fresh task for the new attempt.
			stopTimer();
			score = 5010;
			bonus = 0;
			initLevel();
			adapter = new BitmapGalleryAdapter(GameActivity.this, tiles);
			gridView.setAdapter(adapter);
			startTimer();
			resultDialog.dismiss();
			break;
		}
		case R.id.result_mainmenu: {
			resultDialog.dismiss();
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		}
		case R.id.result_next: {
			// Checks whether the next level's string resource exists; id 0 means none, so the
			// player is sent to scene selection instead.
			int id = getResources()
					.getIdentifier(
							"scene" + app.scene + "_level" + (app.level + 1),
							"string",
							getPackageName());
			if (id != 0) {
				stopTimer();
				score = 5010;
				bonus = 0;
				app.level++;
				initLevel();
				adapter = new BitmapGalleryAdapter(GameActivity.this, tiles);
				gridView.setAdapter(adapter);
				startTimer();
				resultDialog.dismiss();
			}else{
				resultDialog.dismiss();
				startActivity(new Intent(this, SceneActivity.class));
				finish();
			}
			break;
		}
		case R.id.reset_item1: {
			// Spends one pause item for 200 bonus, or opens the coin screen when none are left.
			if (app.getPauseTime() > 0) {
				bonus += 200;
				app.setPauseTime(app.getPauseTime() - 1);
				item1View.setBackgroundResource(getImageId(
						"img_daoju", app.getPauseTime()));
			} else {
				Intent shop = new Intent(this, GetCoinActivity.class);
				startActivity(shop);
			}
			break;
		}
		case R.id.tips_item2: {
			if (app.getHelpTimes() > 0) {
				Intent intent = new Intent(this, WebViewActivity.class);

				String katuri = getResources().getString(R.string.url_katuri);
				// The locale's country picks the language flag: "1" for CN, "2" otherwise; it and
				// "scene_level" fill the url_katuri format string.
				String language = getResources().getConfiguration().locale.getCountry();
				String lan = "";
				if(language.equals("CN")){
					lan = "1";
					System.out.println("i am Chinese odododo");
				}else{
					lan = "2";
					System.out.println("i am other language sisieiei");
				}
				String sceneLevel=app.scene +"_"+app.level;
				String url_katuri = String.format(katuri,lan,sceneLevel);
				intent.putExtra("url", url_katuri);
				System.out.println(url_katuri);
				intent.putExtra("title", getResources().getString(R.string.res));
				startActivity(intent);
				// A help use is deducted only after the help screen has been started.
				app.setHelpTimes(app.getHelpTimes() - 1);
				item2View.setBackgroundResource(getImageId(
						"img_daoju", app.getHelpTimes()));
			} else {
				Intent shop = new Intent(this, GetCoinActivity.class);
				startActivity(shop);
			}
			break;
		}
		case R.id.game_menu_button: {
			handler.sendEmptyMessage(msgMenu);
			return;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Title and fullscreen settings are applied before setContentView, which Android
			// requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			app = (PlumberApp) getApplicationContext();
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			bitmapCache = new HashMap();
			if (app.scene == 2) {
				setContentView(R.layout.game_scene2);
				boardLayout = (RelativeLayout) findViewById(R.id.boardlayout);
				effectLayout = (RelativeLayout) findViewById(R.id.animatelayout);
				boardLayout.setBackgroundResource(R.drawable.board_bg_summer);
				ImageView cloud1 = (ImageView) findViewById(R.id.babaiyun1);
				ImageView cloud2 = (ImageView) findViewById(R.id.babaiyun2);
				ImageView cloud3 = (ImageView) findViewById(R.id.babaiyun3);
				ImageView cloud4 = (ImageView) findViewById(R.id.babaiyun4);
				// Two clouds move right and two left across one screen width every 8 seconds; each
				// pair starts a width apart so one enters as the other leaves.
				TranslateAnimation cloudSlide1 = new TranslateAnimation(0,
						metrics.widthPixels, 0, 0);
				cloudSlide1.setInterpolator(new LinearInterpolator());
				cloudSlide1.setDuration(8 * 1000);
				cloudSlide1.setRepeatCount(Animation.INFINITE);
				TranslateAnimation cloudSlide2 = new TranslateAnimation(0
						- metrics.widthPixels, 0, 0, 0);
				cloudSlide2.setInterpolator(new LinearInterpolator());
				cloudSlide2.setDuration(8 * 1000);
				cloudSlide2.setRepeatCount(Animation.INFINITE);
				cloud1.startAnimation(cloudSlide1);
				cloud2.startAnimation(cloudSlide2);

				TranslateAnimation cloudSlide3 = new TranslateAnimation(0,
						-metrics.widthPixels, 0, 0);
				cloudSlide3.setInterpolator(new LinearInterpolator());
				cloudSlide3.setDuration(8 * 1000);
				cloudSlide3.setRepeatCount(Animation.INFINITE);
				TranslateAnimation cloudSlide4 = new TranslateAnimation(
						metrics.widthPixels, 0, 0, 0);
				cloudSlide4.setInterpolator(new LinearInterpolator());
				cloudSlide4.setDuration(8 * 1000);
				cloudSlide4.setRepeatCount(Animation.INFINITE);
				cloud3.startAnimation(cloudSlide3);
				cloud4.startAnimation(cloudSlide4);

				// Ten flower views get ids 1000 to 1009 so later code can find them by id; message
				// 7 is sent to handler 100 ms later.
				for (int i = 0; i < 10; i++) {
					ImageView flower = new ImageView(this);
					flower.setImageResource(R.drawable.game_item_summersunflower);
					flower.setId(1000 + i);
					effectLayout.addView(flower);
				}
				handler.sendEmptyMessageDelayed(7, 100);

			} else {
				setContentView(R.layout.game_scene1);
				boardLayout = (RelativeLayout) findViewById(R.id.boardlayout);
				ImageView pagoda = (ImageView) findViewById(R.id.pagoda);
				// Spins the pagoda image about its centre once every 2 seconds, forever.
				RotateAnimation spin = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				spin.setDuration(2000);
				spin.setRepeatCount(Animation.INFINITE);
				spin.setInterpolator(new LinearInterpolator());
				spin.setFillAfter(true);
				pagoda.startAnimation(spin);
			}

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			menuButton = (ImageButton) findViewById(R.id.game_menu_button);
			menuButton.setOnClickListener(this);

			gridView = (GridView) findViewById(R.id.gridview);

			frameView = (ImageView) findViewById(R.id.gameframe);
			pauseButton = (ImageButton) findViewById(R.id.game_pause_button);
			item1Button = (Button) findViewById(R.id.reset_item1);
			item2Button = (ImageButton) findViewById(R.id.tips_item2);
			item2Button.setOnClickListener(this);
			item1View = (ImageView) findViewById(R.id.item1);
			item1View.setBackgroundResource(getImageId("img_daoju",
					app.getPauseTime()));
			item2View = (ImageView) findViewById(R.id.item2);
			item2View.setBackgroundResource(getImageId("img_daoju",
					app.getHelpTimes()));
			item1Button.setOnClickListener(this);

			backgroundView = (ImageView) findViewById(R.id.gamebackground);
			backgroundView.setBackgroundResource(getImageId("img_bizhi",
					app.scene));
			digit1View = (ImageView) findViewById(R.id.digit1);
			digit2View = (ImageView) findViewById(R.id.digit2);
			digit3View = (ImageView) findViewById(R.id.digit3);

			timerIcon1 = (ImageView) findViewById(R.id.timericon1);
			timerIcon2 = (ImageView) findViewById(R.id.timericon2);
			timerIcon3 = (ImageView) findViewById(R.id.timericon3);
			timeBar = (ProgressBar) findViewById(R.id.time);
			timeBar.setMax(5 * 1000);

			initLevel();
			adapter = new BitmapGalleryAdapter(GameActivity.this, tiles);
			gridView.setAdapter(adapter);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Both the editor and the reader point at the same "score" preferences used by
			// saveScore.
			prefsEditor = getSharedPreferences("score", MODE_PRIVATE).edit();
			prefs = getSharedPreferences("score", MODE_PRIVATE);
			gridView.setOnTouchListener(new GameBoardTouchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Flags the exit-confirm state so onPause will not open the pause menu; the dialog
			// only appears while the pause button is enabled, which checkStart turns off on a win.
			app.dialogState = 10009;
			if (pauseButton.isEnabled()) {
				 showExitConfirm();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back is not passed to super, so the default back handling is not run from here.
		return false;
	}

	/**
	 * Builds a non-cancellable quit dialog whose yes and no buttons go to ExitConfirmListener and
	 * ResetDismissListener.
	 */
	private void showExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.menu_quit_now).setMessage(R.string.quit_now)
				.setPositiveButton(R.string.yes, new ExitConfirmListener(this))
				.setNegativeButton(R.string.no, new ResetDismissListener(this));
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onPause() {
		stopTimer();
		// Unless quitting or the result dialog is up, any open menu dialog is cancelled and the
		// menu message sent again so the game resumes paused.
		if (app.dialogState != 10009
				&& (resultDialog == null || !resultDialog.isShowing())) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
				alertDialog = null;
				handler.sendEmptyMessage(msgMenu);
			} else {
				handler.sendEmptyMessage(msgMenu);
			}
		}
		super.onPause();
	}

	/**
	 * Cancels and forgets the timer so startTimer can create a new one.
	 */
	final void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		// The timer restarts only while the board accepts input and no result is shown.
		if (gridView.isEnabled() && (resultDialog == null || !resultDialog.isShowing())) {
			startTimer();
		}
		if(app.getPauseTime()>0){
			Log.d("暂停奖励","++++++++++++++");
			item1View.setBackgroundResource(getImageId("img_daoju", app.getPauseTime()));
		}
		if(app.getHelpTimes()>0){
			item2View.setBackgroundResource(getImageId("img_daoju", app.getHelpTimes()));
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
	}

	/**
	 * Key is the level alone in scene 1 and "scene-level" elsewhere, e.g. scene 2 level 5 gives
	 * "2-5"; a new score is stored when higher or when nothing was stored (0).
	 */
	public void saveScore() {
		String key = app.scene == 1 ? String.valueOf(app.level) : String
				.valueOf(app.scene) + "-" + app.level;
		int value = prefs.getInt(key, 0);
		if (score > value || value == 0) {
			key = app.scene == 1 ? String.valueOf(app.level) : String
					.valueOf(app.scene) + "-" + app.level;
			prefsEditor.putInt(key, score);
			prefsEditor.commit();
			app.submitPending = true;
			app.saveSubmitPending();
		}
	}

	/**
	 * Runs the walk only when tile 0 opens upward, toward the entrance; the listed codes are
	 * exactly those whose expansion includes -8.
	 */
	public void checkStart() {
		if (tiles[0] == 21 || tiles[0] == 11 || tiles[0] == 24
				|| tiles[0] == 31 || tiles[0] == 32 || tiles[0] == 33
				|| tiles[0] == 41) {
			path.clear();
			reachedEnd = false;
			blocked = false;
			pathStart = 0;
			pathLength = 0;
			// Tile 0 is entered from above (offset 8) at depth 0.
			int[] a = { 8, 0, 0 };
			path.addElement(a);
			tryExpand(0);
			// 求最长路径的长度
			for (int i = path.size() - 1; i >= 0; i--) {
				int t = ((int[]) path.elementAt(i))[2];
				if (t > pathLength)
					pathLength = t;
			}

			// A win needs both the exit reached and no leaking open end anywhere in the walk.
			if (reachedEnd && !blocked) {
				pauseButton.setEnabled(false);
				stopTimer();
				handler.sendEmptyMessage(2);
			}
		}
	}

}
