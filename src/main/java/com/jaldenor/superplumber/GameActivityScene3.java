/*
 * Runs one level of a pipe-rotation puzzle on a board of 4 rows by 10 columns of TileView cells,
 * indexed row*10+column, and handles its item buttons, countdown, pause and result flow. Tapping a
 * cell rotates its piece and calls checkChain. checkChain runs a depth-first search from each
 * column-0 cell, recording visited cells in placedPieces, until a path reaches column 9.
 * canExtendChain lists a piece's openings, and tryPlace with isConnectable tests whether the
 * neighbour opens back toward it before recursing. gameState gates input: 4 while startLevel
 * builds the board, 5 while playing, and 3 after a connection, when message 3 goes to the handler.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldenor.superplumber.tile.TileView;
import com.jaldenor.superplumber.bitmap.SoundManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Timer;

/**
 * Listens both for button clicks (onClick) and for touches on the board layout (onTouch).
 */
public class GameActivityScene3 extends Activity
		implements View.OnClickListener, View.OnTouchListener {

	// 金币道具
	ImageButton hintButton;

	// 暂停
	private ImageButton pauseButton;

	// 分数加成
	Button scoreBoostButton;

	// 扔件道具
	ImageButton throwButton;

	/**
	 * Holds the 40 tile views; its touch listener maps taps to cells.
	 */
	public RelativeLayout boardLayout;

	public DisplayMetrics displayMetrics;

	/**
	 * Shows moves as used/max, e.g. "0/7" on level 3.
	 */
	public TextView stepText;

	/**
	 * Set to level + 4 by startLevel, which also resets movesUsed to 0.
	 */
	public int maxMoves;
	public int movesUsed;

	/**
	 * Each entry is int[]{cell index, offset used to reach it, depth}. It is cleared before each
	 * start row, so after a success it holds the winning row's search.
	 */
	public Stack placedPieces;
	/**
	 * Maps a string key to a Bitmap; onDestroy recycles every entry.
	 */
	public HashMap bitmapCache;
	/**
	 * Top-left pixel of the 500dp by 200dp board, centred on screen; computed in onCreate.
	 */
	private int boardOriginX;
	private int boardOriginY;

	private SharedPreferences scorePrefs;
	private SharedPreferences.Editor scoreEditor;

	PlumberApp app;

	/**
	 * 4 while startLevel builds the board, 5 while accepting input, 3 once a path reaches column
	 * 9; checkChain and onTouch act only in state 5.
	 */
	public int gameState;
	// 3 success
	// 5 now

	ResultDialogScene3 resultDialog;

	/**
	 * Sent to the handler by the pause button and by onPause.
	 */
	private final int msgCodeMenu = 200001;
	private final int msgCodeResume = 200002;
	private final int msgCodeRestart = 200003;

	// 游戏分数
	public int timeScore;

	// 分数加成图片
	ImageView scoreBoostIcon;

	// 金币道具图片
	ImageView hintIcon;

	/**
	 * Time-bar maximum plus 10, matching remainingTime's starting value.
	 */
	int timeBarEnd;
	int oldStars;

	// 游戏时间条
	ProgressBar timeBar;

	ImageView timerFrameStart;
	ImageView timerFrameMiddle;
	ImageView timerFrameEnd;

	/**
	 * onPause cancels this dialog if it is showing before requesting the pause menu.
	 */
	Dialog activeDialog;
	/**
	 * Null whenever no countdown is scheduled; onResume relies on that to decide whether to
	 * restart.
	 */
	private Timer boardTimer = null;

	// 剩余的时间
	public int remainingTime;

	/**
	 * Raised by 200 per use of the level_bonus item; reset to 0 by startLevel.
	 */
	int bonus;

	// 扔件道具图片
	ImageView throwIcon;

	// 章节编号图片
	private ImageView levelIcon;

	private ImageView levelDigitFirst;
	private ImageView levelDigitSecond;
	private ImageView levelDigitThird;

	// 可用的时间
	int totalTime;

	/**
	 * Mirrors the last value given to onWindowFocusChanged.
	 */
	boolean hasWindowFocus = true;
	public RelativeLayout itemLayer;
	/**
	 * Set by checkChain when the winning search includes a tile whose guoType is 4 (or 5 for
	 * hasType5Piece).
	 */
	public boolean hasType4Piece = false;
	public boolean hasType5Piece = false;
	/**
	 * Largest depth among column-9 cells reached, set in tryPlace; chainDepth is the largest depth
	 * of any placed cell.
	 */
	public int maxChainDepth = 0;
	int chainDepth = 0;
	int chainCount = 0;
	/**
	 * Indexed row*10+column; collapseColumns briefly leaves null slots while refilling.
	 */
	public TileView[] tiles = new TileView[40];

	public Handler handler;

	/**
	 * Set in tryPlace when any column-9 cell is reached; it ends checkChain's loop over start
	 * rows.
	 */
	private boolean reachedRightEdge;
	Runnable tickRunnable;

	/**
	 * Handler and frame runnable get this activity; onPause removes pending tickRunnable callbacks
	 * and message 3.
	 */
	public GameActivityScene3() {
		handler = new Scene3MessageHandler(this);
		tickRunnable = new FrameStepper(this);
	}

	/**
	 * Appends the number to the name, e.g. ("img_daoju", 3) gives "img_daoju3", and returns that
	 * drawable's id, or 0 when no such drawable exists. Item icons use it to show the remaining
	 * count.
	 */
	int getDrawableId(String s, int i) {
		return getResources().getIdentifier(String.format("%s%d", s, i),
				"drawable", getPackageName());
	}

	/**
	 * Tries to extend the path from cell i by offset j. For an accepted, not-yet-visited neighbour
	 * k it records {k, j, depth} and recurses through canExtendChain(k), making the search
	 * depth-first. A neighbour already in placedPieces is not revisited, which keeps the recursion
	 * finite when pipes form loops.
	 */
	private boolean tryPlace(int i, int j) {
		int k = i + j;
		if (!isConnectable(i, j)) {
			return false;
		}
		// Column 9 is the goal column; reaching it is noted even when that cell was visited
		// before.
		if (k % 10 == 9) {
			reachedRightEdge = true;
		}
		boolean placedNextTile = false;
		Iterator checkPlacedNext = placedPieces.iterator();
		do {
			if (!checkPlacedNext.hasNext()) {
				break;
			}
			int ai[] = (int[]) checkPlacedNext.next();
			if (ai[0] == k) {
				placedNextTile = true;
				break;
			}
		} while (true);
		if (!placedNextTile) {
			// Depth is the parent's depth + 1. The start cell is never in placedPieces, so its
			// direct neighbours get 0; e.g. start 10 → 11 (depth 0) → 12 (depth 1).
			int l = 0;
			Iterator findParent = placedPieces.iterator();
			do {
				if (!findParent.hasNext()) {
					break;
				}
				int ai1[] = (int[]) findParent.next();
				if (ai1[0] == i) {
					l = ai1[2] + 1;
					break;
				}
			} while (true);
			if (k % 10 == 9 && maxChainDepth < l) {
				maxChainDepth = l;
			}
			placedPieces.add(new int[] { k, j, l });
			// True only propagates from a deeper tryPlace; otherwise canExtendChain's loop moves
			// on to the next opening.
			if (canExtendChain(k)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks that k = i + j lies on the board and that the piece at k opens on the side facing i.
	 * Each list holds the types with that opening; e.g. for j = 1 the target must open left. Types
	 * 51–54 accept a connection but have no case in canExtendChain, so a path ends at them.
	 */
	private boolean isConnectable(int i, int j) {
		int k = i + j;
		if (k < 0 || k >= 40) {
			return false;
		}
		int ai[] = null;
		switch (j) {
		case -1:
			// Leftward moves from column 1 (into column 0) or from column 0 (which would wrap to
			// the previous row's column 9) are refused.
			if (i % 10 != 1 && i % 10 != 0) {
				ai = (new int[] { 12, 21, 22, 32, 33, 34, 41, 53 });
			} else {
				return false;
			}
			break;

		case 1:
			// From column 9, +1 would wrap to the next row's column 0.
			if (i % 10 == 9) {
				return false;
			}
			ai = (new int[] { 12, 24, 23, 32, 31, 34, 41, 51 });
			break;

		case -10:
			ai = (new int[] { 11, 23, 22, 31, 33, 34, 41, 54 });
			break;

		case 10:
			ai = (new int[] { 11, 21, 24, 32, 33, 31, 41, 52 });
			break;
		}
		// binarySearch needs sorted input, and the literal lists are not in order.
		Arrays.sort(ai);
		return Arrays.binarySearch(ai, tiles[k].pieceType) >= 0;
	}

	/**
	 * Returns the placed entries whose depth equals chainLevel, in insertion order, in a new
	 * Stack.
	 */
	final Stack getChainAtDepth(int chainLevel) {
		Stack levelPieces = new Stack();
		for (Iterator checkLevel = placedPieces.iterator(); checkLevel
				.hasNext();) {
			int ai1[] = (int[]) checkLevel.next();
			if (ai1[2] == chainLevel) {
				levelPieces.add(ai1);
			}
		}

		return levelPieces;
	}

	/**
	 * Dispatches the result-dialog buttons and the four in-game buttons. Item buttons spend a
	 * count held on app and repaint the icon for the new count; with none left they open
	 * GetCoinActivity.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The level counter on app is advanced before startLevel rebuilds the board.
		case R.id.go_next:
			resultDialog.dismiss();
			resultDialog = null;
			app.level++;
			startLevel();
			break;

		case R.id.exit_gamed:
			resultDialog.dismiss();
			resultDialog = null;
			intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.new_game:
			resultDialog.dismiss();
			resultDialog = null;
			startLevel();
			break;

		case R.id.level_pause:
			handler.sendEmptyMessage(msgCodeMenu);
			break;

		// Unlike the other two items, this one is not limited to gameState 5.
		case R.id.level_bonus:
			if (app.getPauseTime() > 0) {
				bonus += 200;
				app.setPauseTime(app.getPauseTime() - 1);
				scoreBoostIcon.setBackgroundResource(getDrawableId("img_daoju",
						app.getPauseTime()));
			} else {
				intent = new Intent(this, GetCoinActivity.class);
				startActivity(intent);
			}
			return;

		case R.id.level_all:
			if (gameState == 5) {
				if (app.getFruitCount() > 0) {
					stopTimer();
					// Picks fruit image 1–3 and a column-9 cell in a random row: rows 0–3 give
					// index 9, 19, 29 or 39.
					int k = (int) (Math.random() * 3D) + 1;
					int guoIndex = 9 + (int) (Math.random() * 4D) * 10;
					ImageView guoImage = new ImageView(this);
					int guoImageId = getResources().getIdentifier(
							(new StringBuilder("guo_")).append(k).append("_")
									.append(1).toString(), "drawable",
							getPackageName());
					guoImage.setImageResource(guoImageId);
					itemLayer.addView(guoImage);
					Point guoPos = indexToPoint(guoIndex);
					// Placed by padding 5dp up and left of that cell, then flown 400dp left and
					// (row+1)*50dp up over one second; e.g. index 29 rises 150dp. The countdown
					// was stopped above, and TileAnimationListener is handed the image view.
					guoImage.setPadding(
							(int) (guoPos.x - 5F * displayMetrics.density),
							(int) (guoPos.y - 5F * displayMetrics.density), 0, 0);
					TranslateAnimation throwAnim = new TranslateAnimation(0.0F,
							-400F * displayMetrics.density, 0.0F, -(1 + guoIndex
									/ 10) * 50 * displayMetrics.density);
					throwAnim.setFillAfter(true);
					throwAnim.setDuration(1000L);
					throwAnim
							.setAnimationListener(new TileAnimationListener(this,
									guoImage));
					guoImage.startAnimation(throwAnim);
					app.setFruitCount(app.getFruitCount() - 1);
					throwIcon.setBackgroundResource(getDrawableId("img_daoju",
							app.getFruitCount()));
				} else {
					intent = new Intent(this, GetCoinActivity.class);
					startActivity(intent);
				}
			}
			break;

		case R.id.level_tip:
			if (gameState == 5) {
				if (app.getRefreshTimes() > 0) {
					// Replaces the tiles in columns 1–8, then spends one refresh.
					refreshTiles();
					app.setRefreshTimes(app.getRefreshTimes() - 1);
					hintIcon.setBackgroundResource(getDrawableId("img_daoju",
							app.getRefreshTimes()));
				} else {
					intent = new Intent(this, GetCoinActivity.class);
					startActivity(intent);
				}
			}
			return;

		default:
			return;
		}
		return;
	}

	/**
	 * Window features are requested before setContentView, as Android requires. Any exception
	 * while building the screen sends the user to MainActivity instead of leaving a half-built
	 * level.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			super.onCreate(savedInstanceState);

			app = (PlumberApp) getApplicationContext();
			scorePrefs = getSharedPreferences("score", MODE_PRIVATE);
			scoreEditor = scorePrefs.edit();
			setContentView(R.layout.level2);
			displayMetrics = getApplicationContext().getResources()
					.getDisplayMetrics();
			stepText = (TextView) findViewById(R.id.level_step);
			// Centres the 500dp board horizontally with a 6dp nudge, and the 200dp board
			// vertically; e.g. 1280x720 px at density 2 gives origin (152, 160).
			boardOriginX = (int) ((displayMetrics.widthPixels - 500F
					* displayMetrics.density) / 2.0F + displayMetrics.density
					* 6F);
			boardOriginY = (int) ((displayMetrics.heightPixels - 200F
					* displayMetrics.density) / 2.0F);
			itemLayer = (RelativeLayout) findViewById(R.id.level_chain);
			boardLayout = (RelativeLayout) findViewById(R.id.level_matrix);
			boardLayout.setOnTouchListener(this);
			placedPieces = new Stack();
			bitmapCache = new HashMap();

			// 获取暂停
			pauseButton = (ImageButton) findViewById(R.id.level_pause);
			pauseButton.setOnClickListener(this);

			// 获取金币道具按钮
			hintButton = (ImageButton) findViewById(R.id.level_tip);
			hintButton.setOnClickListener(this);

			// 获取分数加成按钮
			scoreBoostButton = (Button) findViewById(R.id.level_bonus);
			scoreBoostButton.setOnClickListener(this);

			// 获取扔出道具按钮
			throwButton = (ImageButton) findViewById(R.id.level_all);
			throwButton.setOnClickListener(this);

			// 获取分数加成的图片
			scoreBoostIcon = (ImageView) findViewById(R.id.level_bonusicon);
			scoreBoostIcon
					.setBackgroundResource(getDrawableId("img_daoju", app.getPauseTime()));

			// 获取扔件道具图片
			throwIcon = (ImageView) findViewById(R.id.level_allicon);
			throwIcon
					.setBackgroundResource(getDrawableId("img_daoju", app.getFruitCount()));

			// 获取金币道具图片
			hintIcon = (ImageView) findViewById(R.id.level_tipicon);
			hintIcon.setBackgroundResource(getDrawableId("img_daoju",
					app.getRefreshTimes()));

			// 获取游戏版关卡
			levelIcon = (ImageView) findViewById(R.id.level_leveltitle);
			levelIcon.setBackgroundResource(getDrawableId("img_bizhi", app.scene));
			levelDigitFirst = (ImageView) findViewById(R.id.level_levelnumone);
			levelDigitSecond = (ImageView) findViewById(R.id.level_levelnumtwo);
			levelDigitThird = (ImageView) findViewById(R.id.level_levelnumthree);
			timerFrameStart = (ImageView) findViewById(R.id.timetitle);
			timerFrameMiddle = (ImageView) findViewById(R.id.level_timebar_body);
			timerFrameEnd = (ImageView) findViewById(R.id.level_timebar_end);
			timeBar = (ProgressBar) findViewById(R.id.level_progress);
			// Runs last because it uses the time bar, digit views and step text found above.
			startLevel();
		} catch (Exception e) {
			e.printStackTrace();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Recycles each cached bitmap not already recycled, then drops the map.
	 */
	protected void onDestroy() {
		if (bitmapCache != null) {
			for (Iterator iterator = bitmapCache.keySet().iterator(); iterator
					.hasNext();) {
				String s = (String) iterator.next();
				Bitmap bitmap = (Bitmap) bitmapCache.get(s);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			bitmapCache.clear();
			bitmapCache = null;
		}
		super.onDestroy();
		System.gc();
	}

	/**
	 * Shown on Back. It can't be closed by touching outside or by Back, so only the OK
	 * (ExitToMenuListener) or Cancel (DismissClickListener) button closes it.
	 */
	private void showExitDialog() {
		AlertDialog dialog = (new AlertDialog.Builder(this))
				.setTitle(R.string.str_confirm_title)
				.setMessage(R.string.str_confirm_exit)
				.setPositiveButton(R.string.str_btnok,
						new ExitToMenuListener(this))
				.setNegativeButton(R.string.str_btncancel,
						new DismissClickListener(this)).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Resets the board and counters for app.level. Time scales as 1000*level + 5000, e.g. level 3
	 * gives a bar of 8000 and remainingTime 8010. gameState stays 4 while tiles are built and the
	 * timer starts, so taps are ignored. It is then set to 5 and checkChain runs at once, so a
	 * board that is already connected completes immediately.
	 */
	final void startLevel() {
		timerFrameStart.setVisibility(View.VISIBLE);
		timerFrameMiddle.setVisibility(View.VISIBLE);
		timerFrameEnd.setVisibility(View.VISIBLE);
		timeBar.setMax(1000 * app.level + 5000);
		timeBar.setProgress(1000 * app.level + 5000);
		timeBarEnd = 10 + (1000 * app.level + 5000);
		updateLevelDisplay();
		findViewById(R.id.level_tip).setEnabled(true);
		// Cancels any countdown left from the previous attempt before startTimer schedules a new
		// one.
		stopTimer();
		// Coming from a completed level, the pending success message and the music are stopped.
		if (gameState == 3) {
			SoundManager.pauseMusic();
			handler.removeMessages(3);
		}
		handler.sendEmptyMessageDelayed(6666666, 500L);

		// 关卡需要时间赋值
		totalTime = 1000 * app.level + 5000;
		remainingTime = 10 + totalTime;
		bonus = 0;
		gameState = 4;

		// 最大步骤
		maxMoves = 0 + (app.level * 1 + 4);
		// 使用的步骤
		movesUsed = 0;

		// 显示使用步骤
		stepText.setText((new StringBuilder(String.valueOf(movesUsed)))
				.append("/").append(maxMoves).toString());
		createTiles();
		startTimer();
		gameState = 5;
		checkChain();
	}

	/**
	 * Shows app.level with one to three digit images, e.g. 47 shows 4 and 7, and 105 shows 1, 0
	 * and 5; unused digit views are hidden.
	 */
	private void updateLevelDisplay() {
		int i = app.level;
		if (app.level < 10) {
			levelDigitFirst.setVisibility(View.VISIBLE);
			levelDigitFirst
					.setBackgroundResource(getDrawableId("img_bizhi", i));

			levelDigitSecond.setVisibility(View.GONE);
			levelDigitThird.setVisibility(View.GONE);
		} else if (app.level < 100) {

			int j = i / 10;
			int k = i % 10;

			levelDigitFirst.setVisibility(View.VISIBLE);
			levelDigitSecond.setVisibility(View.VISIBLE);
			levelDigitFirst.setBackgroundResource(getDrawableId("img_bizhi",
					j));
			levelDigitSecond.setBackgroundResource(getDrawableId("img_bizhi",
					k));
			levelDigitThird.setVisibility(View.GONE);

		} else {
			int i1 = i / 100;
			int j1 = (i % 100) / 10;
			int k1 = i % 10;
			levelDigitFirst.setVisibility(View.VISIBLE);
			levelDigitSecond.setVisibility(View.VISIBLE);
			levelDigitThird.setVisibility(View.VISIBLE);
			levelDigitFirst.setBackgroundResource(getDrawableId("img_bizhi",
					i1));
			levelDigitSecond.setBackgroundResource(getDrawableId("img_bizhi",
					j1));
			levelDigitThird.setBackgroundResource(getDrawableId("img_bizhi",
					k1));
		}
	}

	/**
	 * Discards all board views and fills every cell 0–39 with a new TileView, positioned by
	 * left/top padding from indexToPoint.
	 */
	private void createTiles() {
		boardLayout.removeAllViews();
		int i = 0;
		do {
			if (i >= 40) {
				break;
			}
			TileView tile = new TileView(this, i);
			boardLayout.addView(tile);
			Point tilePos = indexToPoint(i);
			tile.setPadding(tilePos.x, tilePos.y, 0, 0);
			tiles[i] = tile;
			i++;
		} while (true);
	}

	// 改变金币道具的作用
	private void refreshTiles() {
		int i = 0;

		do {
			if (i >= 40) {
				break;
			}
			// Columns 0 and 9 keep their tiles; only the inner eight columns are replaced.
			if (i % 10 != 0 && i % 10 != 9) {
				boardLayout.removeView(tiles[i]);
				TileView tile = new TileView(this, i);
				boardLayout.addView(tile);
				Point tilePos = indexToPoint(i);
				tile.setPadding(tilePos.x, tilePos.y, 0, 0);
				tiles[i] = tile;
			}
			i++;
		} while (true);
	}

	/**
	 * A cancelled Timer can't be scheduled again, so the field is cleared and startTimer makes a
	 * new one.
	 */
	final void stopTimer() {
		if (boardTimer != null) {
			boardTimer.cancel();
			boardTimer = null;
		}
	}

	// 触摸点转换为格子编号，不在棋盘内返回-1
	public int pointToIndex(Point point) {
		if (point.x > boardOriginX
				&& point.x < boardOriginX + 500F * displayMetrics.density
				&& point.y > boardOriginY
				&& point.y < boardOriginY + 200F * displayMetrics.density) {
			// Divides each offset by the 50dp cell size; e.g. density 2, origin (152,160) and
			// touch (275,265) give column 1, row 1, index 11. The bounds are strict, so points on
			// the board's edge return -1.
			return (int) ((point.x - boardOriginX) / (50F * displayMetrics.density))
					+ (int) ((point.y - boardOriginY) / (50F * displayMetrics.density))
					* 10;
		} else {
			return -1;
		}
	}

	/**
	 * Removes every tile marked animated and refills the holes column by column. Scanning from 39
	 * down, each empty inner cell takes the nearest tile above it in its column; the vacated slot
	 * is filled later in the scan. A cell with no tile above gets a new tile starting one cell
	 * above the board. E.g. with cell 24 removed, 14 moves to 24, 4 moves to 14, and a new tile
	 * fills 4.
	 */
	public void collapseColumns() {
		SoundManager.pauseMusic();

		for (int i = 0; i < tiles.length; i++) {
			TileView tile = tiles[i];
			if ((tile != null) && (tile.animated)) {
				boardLayout.removeView(tile);
				tiles[i] = null;
			}

		}

		for (int toIndex = 39; toIndex >= 0; toIndex--) {
			int col = toIndex % 10;
			int row = toIndex / 10;

			// Columns 0 and 9 are never collapsed.
			if ((col == 0) || (col == 9) || (tiles[toIndex] != null)) {
				continue;
			}

			Point toPos = indexToPoint(toIndex);
			TileView tile;
			float fromY;
			// 0: 新建的格子从棋盘上方淡入; 1: 已有的格子直接下落
			int startAlpha;
			int fromRow = row;
			while (true) {
				if (--fromRow < 0) {
					tile = new TileView(this, toIndex);
					boardLayout.addView(tile);
					tile.setPadding(toPos.x,
							(int) (boardOriginY - 50F * displayMetrics.density),
							0, 0);
					tiles[toIndex] = tile;
					// A zero-opacity fill hides the new tile until its own animation starts.
					AlphaAnimation hiddenAnim = new AlphaAnimation(0.0F, 0.0F);
					hiddenAnim.setFillAfter(true);
					tile.startAnimation(hiddenAnim);
					fromY = boardOriginY - 50F * displayMetrics.density;
					startAlpha = 0;
					break;
				}
				if (tiles[fromRow * 10 + col] == null) {
					continue;
				}
				tile = tiles[fromRow * 10 + col];
				tiles[toIndex] = tile;
				tiles[fromRow * 10 + col] = null;
				fromY = indexToPoint(fromRow * 10 + col).y;
				startAlpha = 1;
				break;
			}

			// The tile's index follows it to its new cell.
			tile.index = toIndex;

			AlphaAnimation visibleAnim = new AlphaAnimation(startAlpha, 1);
			visibleAnim.setDuration(100L);
			visibleAnim.setFillAfter(true);

			TranslateAnimation collapseFallAnim = new TranslateAnimation(
					toPos.x, toPos.x, fromY, toPos.y);
			collapseFallAnim.setFillAfter(true);
			// Fall time grows with the target row: row 0 takes 150 ms, row 3 takes 600 ms.
			collapseFallAnim.setDuration((toIndex / 10 + 1) * 150);
			collapseFallAnim.setInterpolator(new LinearInterpolator());
			collapseFallAnim
					.setAnimationListener(new TransitionAnimationListener(this,
							toIndex));
			AnimationSet collapseAnimSet = new AnimationSet(true);
			collapseAnimSet.addAnimation(visibleAnim);
			collapseAnimSet.addAnimation(collapseFallAnim);
			collapseAnimSet.setFillAfter(true);

			TranslateAnimation staticAnim = new TranslateAnimation(toPos.x,
					toPos.x, fromY, fromY);
			staticAnim.setFillAfter(true);

			AlphaAnimation fadeAnim = new AlphaAnimation(startAlpha,
					startAlpha);
			// Hold time shrinks with the row, from 720 ms for row 0 to 180 ms for row 3, keeping
			// the tile at fromY with its start alpha. ChainAnimationListener is handed the tile
			// and the fall set.
			fadeAnim.setDuration((4 - toIndex / 10) * 180);
			fadeAnim.setFillAfter(true);
			fadeAnim.setAnimationListener(new ChainAnimationListener(this,
					tile, collapseAnimSet));
			AnimationSet delayAnimSet = new AnimationSet(true);
			delayAnimSet.setFillAfter(true);
			delayAnimSet.addAnimation(fadeAnim);
			delayAnimSet.addAnimation(staticAnim);

			// Padding is cleared because both translations use absolute board coordinates.
			tile.setPadding(0, 0, 0, 0);
			tile.startAnimation(delayAnimSet);
		}

	}

	/**
	 * Lists the openings of the piece at from and tries each in order through tryPlace. Types
	 * without a case list none, so the path ends there. Returns true only if a nested tryPlace
	 * does.
	 */
	public boolean canExtendChain(int from) {
	
		int adjacentClockwiseActions[] = null;
		switch (tiles[from].pieceType) {
		default:
			break;

		case 11:
			adjacentClockwiseActions = (new int[] { -10, 10 });
			break;

		case 12:
			adjacentClockwiseActions = (new int[] { -1, 1 });
			break;

		case 21:
			adjacentClockwiseActions = (new int[] { -10, 1 });
			break;

		case 22:
			adjacentClockwiseActions = (new int[] { 1, 10 });
			break;

		case 23:
			adjacentClockwiseActions = (new int[] { -1, 10 });
			break;

		case 24:
			adjacentClockwiseActions = (new int[] { -10, -1 });
			break;

		case 31:
			adjacentClockwiseActions = (new int[] { -10, -1, 10 });
			break;

		case 32:
			adjacentClockwiseActions = (new int[] { -10, -1, 1 });
			break;

		case 33:
			adjacentClockwiseActions = (new int[] { -10, 1, 10 });
			break;

		case 34:
			adjacentClockwiseActions = (new int[] { -1, 1, 10 });
			break;

		case 41:
			adjacentClockwiseActions = (new int[] { -10, -1, 1, 10 });
			break;
		}
		if (adjacentClockwiseActions != null) {
			int j = adjacentClockwiseActions.length;
			for (int i = 0; i < j; i++) {
				int offset = adjacentClockwiseActions[i];
				// 禁止向左连接
				if ((from % 10 == 0) && (offset == -1)) {
					continue;
				}
				if (tryPlace(from, offset)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Top-left pixel of a cell: origin plus 50dp per column and per row, with column 9 shifted a
	 * further 10dp right. E.g. index 19 at density 2 and origin (152,160) gives (1072, 260). A
	 * negative index gives (0, 0).
	 */
	public Point indexToPoint(int index) {
		if (index < 0) {
			return new Point(0, 0);
		}
		int i = (int) (boardOriginX + index % 10 * 50 * displayMetrics.density);
		int j = (int) (boardOriginY + index / 10 * 50 * displayMetrics.density);
		if (index % 10 == 9) {
			i = (int) (i + 10F * displayMetrics.density);
		}
		return new Point(i, j);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Marks the exit dialog as open, so onPause does not also request the pause menu.
			app.dialogState = 10009;
			showExitDialog();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stops the countdown only while playing, removes pending message 3 and the tick runnable, and
	 * pauses music. Unless the exit or result dialog is up, any other open dialog is cancelled and
	 * the pause menu is requested.
	 */
	protected void onPause() {
		if (gameState == 5) {
			stopTimer();
		}
		if (handler.hasMessages(3)) {
			handler.removeMessages(3);
		}
		handler.removeCallbacks(tickRunnable);
		SoundManager.pauseMusic();
		
		if(app.dialogState != 10009 && (resultDialog == null || !resultDialog.isShowing())){

			if(activeDialog != null && activeDialog.isShowing()){
				activeDialog.cancel();
				activeDialog = null;
				handler.sendEmptyMessage(msgCodeMenu);
			}else{
				handler.sendEmptyMessage(msgCodeMenu);
			}
		}

		super.onPause();
	}

	/**
	 * Restarts the countdown only if it was stopped during play, and repaints item icons whose
	 * counts may have changed, e.g. after GetCoinActivity; counts of 0 are not repainted. In the
	 * success state it re-sends message 3 and resumes the music instead.
	 */
	protected void onResume() {
		if (gameState == 5 && boardTimer == null) {
			startTimer();
			if (app.getFruitCount() > 0) {
				throwIcon.setBackgroundResource(getDrawableId("img_daoju",
						app.getFruitCount()));
			}

			if (app.getRefreshTimes() > 0) {
				hintIcon.setBackgroundResource(getDrawableId("img_daoju",
						app.getRefreshTimes()));
			}
			if (app.getPauseTime() > 0) {
				scoreBoostIcon.setBackgroundResource(getDrawableId(
						"img_daoju", app.getPauseTime()));
			}
		} else if (gameState == 3) {
			handler.removeMessages(3);
			handler.sendEmptyMessage(3);
			SoundManager.playMusic();
		}
		super.onResume();
	}

	/**
	 * The score is the share of time left scaled to 5000, e.g. remainingTime 4000 of totalTime
	 * 8000 gives 2500. It is stored under "scene-level" (e.g. "2-5") only when it beats the stored
	 * value or that value is 0. A pending submit is then flagged and saved on app.
	 */
	public void saveScore() {
		int j = scorePrefs.getInt(
				(new StringBuilder(String.valueOf(String.valueOf(app.scene))))
						.append("-").append(String.valueOf(app.level)).toString(),
				0);
		timeScore = 5000 * remainingTime / totalTime;
		if (timeScore > j || j == 0) {
			scoreEditor
					.putInt((new StringBuilder(String.valueOf(String
							.valueOf(app.scene)))).append("-")
							.append(String.valueOf(app.level)).toString(),
							timeScore);
			// commit writes synchronously before the submit flag is set.
			scoreEditor.commit();
			app.submitPending = true;
			app.saveSubmitPending();
		}
	}

	/**
	 * Acts only on ACTION_DOWN while gameState is 5: rotates the touched cell's piece, plays the
	 * click sound and rechecks the path. Returning false leaves the event unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (gameState == 5
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			int tileIndex = pointToIndex(new Point((int) x, (int) y));
			if (tileIndex > -1) {
				tiles[tileIndex].rotatePiece();
				SoundManager.playSound(R.raw.clickitem);
				checkChain();
			}
		}
		return false;
	}

	public void onWindowFocusChanged(boolean flag) {

		super.onWindowFocusChanged(flag);
		hasWindowFocus = flag;
	}

	/**
	 * Resets the search state and runs canExtendChain from column 0 of each row (0, 10, 20, 30),
	 * stopping at the first row whose search reaches column 9. On success it scans placedPieces
	 * for the deepest cell and for tiles of guoType 4 or 5. It then stops the countdown, spins an
	 * overlay and switches to state 3.
	 */
	public void checkChain() {

		if (gameState != 5) {
			return;
		}

		reachedRightEdge = false;
		hasType4Piece = false;
		hasType5Piece = false;
		maxChainDepth = 0;
		chainDepth = 0;
		chainCount = 0;

		for (int index = 0; index < 40; index += 10) {
			if (reachedRightEdge) {
				break;
			}
			// Each start row gets its own visited set; after a success that row's entries remain
			// for the scan below.
			placedPieces.clear();
			canExtendChain(index);
		}

		if (!reachedRightEdge) {
			return;
		}

		for (Iterator iterator = placedPieces.iterator(); iterator.hasNext();) {
			int piece[] = (int[]) iterator.next();
			if (piece[2] > chainDepth) {
				chainDepth = piece[2];
			}
			if (tiles[piece[0]].guoType == 5) {
				hasType5Piece = true;
			} else if (tiles[piece[0]].guoType == 4) {
				hasType4Piece = true;
			}
		}

		stopTimer();
		SoundManager.playMusic();
		RotateAnimation ra = new RotateAnimation(0F, 3600F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		ra.setDuration(2000);
		// Ten turns in 2 s on the overlay of the cell left of the first placed entry. When that
		// entry was reached rightward from the start cell, this is the start cell.
		tiles[((int[]) placedPieces.get(0))[0] - 1].overlayImage.startAnimation(ra);
		gameState = 3;
		handler.sendEmptyMessage(3);
	}

	/**
	 * Schedules CountdownTask every 100 ms starting now. It does nothing while a timer exists, so
	 * repeated calls don't stack countdowns.
	 */
	public void startTimer() {
		if (boardTimer == null) {
			boardTimer = new Scene3Timer(this);
			CountdownTask task = new CountdownTask(this);
			boardTimer.schedule(task, 0, 100);
		}
	}

}
