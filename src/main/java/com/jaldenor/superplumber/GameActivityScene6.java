/*
 * Runs one landscape pipe-puzzle screen for scene 6 on a board of 32 tiles, 8 columns by 4 rows,
 * with a countdown bar, booster and help buttons and a result dialog. loadLevel fills the tiles
 * array from a level string resource, or from a fixed tutorial layout for level 1. onCreate and
 * the retry and next buttons then wrap that array in a ScaledGalleryAdapter for the GridView.
 * checkWin seeds pathStack and calls connectFrom, which recurses through tryExtend and
 * isValidLink; the reachedGoal and blocked flags set during that walk decide the result.
 * startTimer and stopTimer share one Timer field so at most one is alive, and later UI steps are
 * handed to the handler as numbered messages.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaldenor.superplumber.tile.PipeView;
import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.adapter.ScaledGalleryAdapter;
import com.jaldenor.superplumber.overlay.StageOverlayView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;

public class GameActivityScene6 extends Activity implements View.OnClickListener {
	PlumberApp plumberApp;

	private RefreshTimerTask refreshTask;
	private Timer timer;

	ImageView helpIcon;
	ImageView boosterIcon;

	ImageButton helpButton;
	Button boosterButton;
	ProgressBar timeBar;
	ImageView timerIconOne;
	ImageView timerIconTwo;
	ImageView timerIconThree;
	/**
	 * Set to 5010 by loadLevel; other code counts it down.
	 */
	int timeLeft;
	private ImageView sceneBadge;
	private ImageView levelDigitLeft;
	private ImageView levelDigitMiddle;
	private ImageView levelDigitRight;
	RelativeLayout boardLayout;

	/**
	 * Set during the search in checkWin: reachedGoal when the path leaves cell 31 downward,
	 * blocked when any open pipe end meets an edge or a tile that does not accept it.
	 */
	private boolean reachedGoal, blocked;

	public boolean bonusEnabled;
	public HashMap bitmapCache;

	/**
	 * Tile codes in row-major order, 8 per row, so a cell's neighbours are at index -8 (up), +8
	 * (down), -1 (left) and +1 (right). The tens digit is the tile family used by randomTile.
	 */
	int[] tiles;

	GridView gridView;
	ScaledGalleryAdapter gridAdapter;
	ResultDialogScene6 resultDialog;

	public static DisplayMetrics metrics;

	ImageView previewImage;
	ImageButton menuButton;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private ImageButton restartButton;

	RelativeLayout pipeLayer;
	AnimationDrawable spinAnimation;

	boolean canDrag;

	/**
	 * Sent to handler from the restart button and from onPause.
	 */
	private final int msgMenu = 200001;
	private final int msgResume = 200002;
	private final int msgRestart = 200003;
	int sceneNumber = 0;

	/**
	 * Reset to -1 whenever a level is reloaded from the result dialog.
	 */
	int lastSelection = -1;

	ImageView selectionView = null;
	boolean dragging = false;

	int tapCount = 0;
	/**
	 * Starts at 5010 and is reset to that value on retry and next; saveScore stores it as the best
	 * score when it beats the saved one.
	 */
	public int levelScore = 5010;
	int bonusScore = 0;

	int oldStars;

	boolean hasFocus = true;

	/**
	 * 判断获胜算法用到的变量
	 */
	private Stack pathStack = new Stack();

	/**
	 * Pixel origin of the 400x200 dp board, centred on the screen in onCreate.
	 */
	int offsetX, offsetY;
	PipeView dragView = null;

	Dialog pauseDialog;

	// 教程
	public int stage = 0;
	/**
	 * Tutorial hand cursor created by showHintTop or showHintBottom; loadLevel and onDestroy
	 * remove it from boardLayout.
	 */
	ImageView cursorView = null;

	// Handler
	Handler handler = new Scene6MessageHandler(this);

	/**
	 * Both are zeroed at the start of checkWin, and maxDepth then takes the largest depth found in
	 * pathStack.
	 */
	int pathDepth = 0;
	int maxDepth = 0;

	Runnable tickRunnable = new SequenceTickRunnable(this);

	/**
	 * 根据图片名和序号取得drawable的id
	 * 
	 * @param name
	 *            图片名（string类型）
	 * @param index
	 *            第几张图
	 * @return drawable的id
	 */
	int getDrawableId(String name, int index) {
		// Builds a resource name such as "img_daoju3" from name and index. getIdentifier returns 0
		// when no drawable has that name.
		return getResources().getIdentifier(String.format("%s%d", name, index), "drawable",
				getPackageName());
	}

	/**
	 * 判断当前位置能否在offset方向填充管道
	 */
	private boolean tryExtend(int position, int offset) {
		// Only the four offsets -8, -1, 1 and 8 are valid here, since isValidLink has no array for
		// any other value.
		int target = position + offset;
		// A matching neighbour is pushed one level deeper than the current cell and searched at
		// once, depth first. Cells already on the stack are skipped, so loops in the pipes end the
		// walk instead of recursing forever.
		if (isValidLink(position, offset)) {
			if (!blocked && !isVisited(target)) {
				int[] t = new int[3];
				t[0] = offset;
				t[1] = target;
				t[2] = getDepth(position) + 1;
				pathStack.addElement(t);
				if (connectFrom(target)) {
					// connectFrom only returns true when a nested tryExtend does, and tryExtend
					// only returns true here. So no call ever reports success, and the search
					// always runs until every reachable opening is tried or blocked is set.
					return true;
				}
			}
		} else {
			// Is it the end of the maze?
			if (position == 31 && offset == 8)
				reachedGoal = true;
			else
				blocked = true;
		}
		return false;
	}

	/**
	 * 按类型随机返回一种管道
	 */
	private int randomTile(int type) {
		// Each family picks its variants with equal odds. For example, a draw of 0.6 for type 2
		// fails the 0.25 and 0.5 tests and passes 0.75, giving 23. Type 4 always gives 41, and any
		// type outside 1 to 5 gives 0.
		double random = Math.random();
		int t = 0;
		switch (type) {
		case 1:
			t = random < 0.5 ? 11 : 12;
			break;
		case 2:
			t = random < 0.25 ? 21 : random < 0.5 ? 22 : random < 0.75 ? 23
					: 24;
			break;
		case 3:
			t = random < 0.25 ? 31 : random < 0.5 ? 32 : random < 0.75 ? 33
					: 34;
			break;
		case 4:
			t = 41;
			break;
		case 5:
			t = random < 0.25 ? 51 : random < 0.5 ? 52 : random < 0.75 ? 53
					: 54;
			break;
		default:
			break;
		}
		return t;
	}

	/**
	 * 判断是否为有效连接（四周）
	 */
	private boolean isValidLink(int position, int offset) {
		// Rejects moves above row 0 and below row 3. The column checks below stop -1 and +1 from
		// wrapping: for example, cell 8 minus 1 would land on cell 7 at the end of the previous
		// row.
		if ((position + offset) < 0 || (position + offset) >= 32)
			return false;

		int[] array = null;
		switch (offset) {
		case -8:
			// Each array lists the tiles that have an opening facing back toward the caller. For a
			// neighbour above, that means a downward opening: 11, 22, 23, 31, 33, 34 and 41 all
			// carry +8 in connectFrom, and 54 is accepted as well.
			array = new int[] { 11, 23, 22, 31, 33, 34, 54, 41 };
			break;
		case -1:
			if ((position % 8) == 0)
				return false;
			array = new int[] { 12, 21, 22, 32, 33, 34, 53, 41 };
			break;
		case 1:
			if ((position % 8) == 7)
				return false;
			array = new int[] { 12, 24, 23, 32, 31, 34, 51, 41 };
			break;
		case 8:
			array = new int[] { 11, 21, 24, 32, 33, 31, 52, 41 };
		}
		// binarySearch needs a sorted array, and the literals are not in order.
		Arrays.sort(array);
		return Arrays.binarySearch(array, tiles[position + offset]) >= 0;
	}

	/**
	 * 判断该管道是否已有
	 */
	private boolean isVisited(int position) {
		// Linear scan over the whole path, so each check costs one pass over pathStack.
		for (int i = (pathStack.size() - 1); i >= 0; i--) {
			int[] t = (int[]) (pathStack.elementAt(i));
			if (position == t[1])
				return true;
		}
		return false;
	}

	/**
	 * 管道与起点的深度
	 * 
	 * @param position
	 *            管道位置
	 * @return 深度，未找到时为0
	 */
	private int getDepth(int position) {
		// When the cell is not on the stack, 0 is returned, the same depth as the seed cell 0.
		for (int i = (pathStack.size() - 1); i >= 0; i--) {
			int[] t = (int[]) (pathStack.elementAt(i));
			if (position == t[1])
				return t[2];
		}
		return 0;
	}

	/**
	 * 返回路径中深度为pos的管道
	 */
	final Stack getTilesAtDepth(int pos) {
		// Returns a new Stack of the path entries at the given depth, in the order they were
		// pushed; pathStack itself is not changed.
		Stack s = new Stack();
		Iterator e = pathStack.iterator();
		while (e.hasNext()) {
			int[] t = (int[]) e.next();
			if (t[2] == pos)
				s.add(t);
		}
		return s;
	}

	private void showExitDialog() {
		Dialog exitDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_exit)
				.setMessage(R.string.dialog_text_exit)
				.setPositiveButton(R.string.dialog_button_exit_positive,
						new Scene6ExitToMenuListener(this))
				.setNegativeButton(R.string.dialog_button_exit_negative,
						new Scene6DismissListener(this)).create();
		// Only the two buttons close the dialog; touching outside it or pressing back does
		// nothing.
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setCancelable(false);
		exitDialog.show();
	}

	/**
	 *
	 * 更改等级数字
	 */
	private void updateLevelDigits() {
		// Shows the level with one to three digit images. For example, level 27 shows "2" on the
		// left view, "7" on the middle view and hides the right view; level 105 shows 1, 0 and 5.
		// Levels of 1000 or more would give a left digit of 10 or more.
		int digit = plumberApp.level;
		if (digit < 10) {
			levelDigitLeft.setVisibility(View.VISIBLE);
			levelDigitLeft.setBackgroundResource(getDrawableId("img_bizhi",
					digit));
			levelDigitMiddle.setVisibility(View.GONE);
			levelDigitRight.setVisibility(View.GONE);
		} else if (digit < 100) {
			int left = digit / 10;
			int right = digit % 10;
			levelDigitLeft.setVisibility(View.VISIBLE);
			levelDigitMiddle.setVisibility(View.VISIBLE);
			levelDigitLeft.setBackgroundResource(getDrawableId("img_bizhi",
					left));
			levelDigitMiddle.setBackgroundResource(getDrawableId("img_bizhi",
					right));
			levelDigitRight.setVisibility(View.GONE);
		} else {
			int left = digit / 100;
			int middle = (digit % 100) / 10;
			int right = digit % 10;
			levelDigitLeft.setVisibility(View.VISIBLE);
			levelDigitMiddle.setVisibility(View.VISIBLE);
			levelDigitRight.setVisibility(View.VISIBLE);
			levelDigitLeft.setBackgroundResource(getDrawableId("img_bizhi",
					left));
			levelDigitMiddle.setBackgroundResource(getDrawableId("img_bizhi",
					middle));
			levelDigitRight.setBackgroundResource(getDrawableId("img_bizhi",
					right));
		}
	}

	final void stopTimer() {
		// A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
		// startTimer builds a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	final void startHintAnimation() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
		// Margins are zeroed so the translation below is measured from the layout's origin.
		params.setMargins(0, 0, 0, 0);

		// Slides the cursor horizontally from 70 dp to 170 dp right of the screen centre, 10 dp
		// below it, once per second in a loop. For example, with an 800 px width and density 1.5,
		// it moves from x = 505 to x = 655.
		TranslateAnimation translateAnim = new TranslateAnimation(
				metrics.widthPixels / 2 + 70 * metrics.density, metrics.widthPixels
						/ 2 + 170 * metrics.density, metrics.heightPixels / 2 + 10
						* metrics.density, metrics.heightPixels / 2 + 10
						* metrics.density);
		translateAnim.setRepeatCount(AnimationSet.INFINITE);
		translateAnim.setDuration(1000);
		translateAnim.setInterpolator(new LinearInterpolator());

		cursorView.setBackgroundResource(R.drawable.tap);

		cursorView.startAnimation(translateAnim);
	}

	private void showHintTop() {
		cursorView = new PipeView(GameActivityScene6.this);
		cursorView.setMinimumHeight((int) (50 * metrics.density));
		cursorView.setMinimumWidth((int) (50 * metrics.density));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (50 * metrics.density),
				(int) (50 * metrics.density));
		// The left margin is centre + 65 dp, which is offsetX + 265 dp, over column 5 of the
		// board. The top margin of offsetY + 5 dp puts it on the top row.
		params.setMargins((int) (metrics.widthPixels / 2 + (100 * metrics.density)
				- (35 * metrics.density)), (int) (offsetY + (5 * metrics.density)),
				-(int) (50 * metrics.density), -(int) (50 * metrics.density));
		boardLayout.addView(cursorView, params);

		cursorView.setBackgroundResource(R.anim.tutorial);
		// The tutorial animation is not started here; the next step is left to handler message 9.
		handler.sendEmptyMessageDelayed(9, 300);

	}

	final void showHintBottom() {
		cursorView = new PipeView(GameActivityScene6.this);
		cursorView.setMinimumHeight((int) (50 * metrics.density));
		cursorView.setMinimumWidth((int) (50 * metrics.density));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (50 * metrics.density),
				(int) (50 * metrics.density));
		// The left margin is centre - 35 dp, which is offsetX + 165 dp, over column 3. The top
		// margin of offsetY + 55 dp puts it on the second row. Unlike showHintTop, the frame
		// animation starts at once.
		params.setMargins((int) (metrics.widthPixels / 2 - (35 * metrics.density)),
				(int) (offsetY + (55 * metrics.density)),
				-(int) (50 * metrics.density), -(int) (50 * metrics.density));
		boardLayout.addView(cursorView, params);

		cursorView.setBackgroundResource(R.anim.tutorial);
		spinAnimation = (AnimationDrawable) cursorView.getBackground();
		spinAnimation.start();
	}

	protected void loadLevel() {
		// A fresh array is assigned, so any adapter built on the previous array has to be replaced
		// by the caller, as onCreate and onClick do.
		tiles = new int[32];
		gridView.setEnabled(true);
		timerIconOne.setVisibility(View.VISIBLE);
		timerIconTwo.setVisibility(View.VISIBLE);
		timerIconThree.setVisibility(View.VISIBLE);
		// The bar's maximum is 5000 from onCreate, so the bar starts full.
		timeBar.setProgress(5000);
		timeLeft = 5010;
		updateLevelDigits();// 设置等级

		// Does nothing if a timer is still running, which is why the retry and next handlers call
		// stopTimer first.
		startTimer();

		if (sceneNumber == 6) {
			((AnimationDrawable) ((ImageView) findViewById(R.id.pipe_left))
					.getDrawable()).selectDrawable(0);

			((AnimationDrawable) ((ImageView) findViewById(R.id.pipe_left))
					.getDrawable()).stop();

			((AnimationDrawable) ((ImageView) findViewById(R.id.pipe_right))
					.getDrawable()).selectDrawable(0);

			((AnimationDrawable) ((ImageView) findViewById(R.id.pipe_right))
					.getDrawable()).stop();
			pipeLayer.clearAnimation();
			// A zero-length animation with fillAfter shifts pipeLayer 200 dp down at once and
			// leaves it there.
			TranslateAnimation pipeAnim = new TranslateAnimation(0,
					0, 0, 200 * metrics.density);
			pipeAnim.setDuration(0);
			pipeAnim.setFillAfter(true);
			pipeLayer.startAnimation(pipeAnim);
		}
		if (sceneNumber == 6 && plumberApp.level == 1) {

			tiles = new int[] { 11, 12, 12, 12, 12, 12, 11, 11, 21, 12, 12, 54,
					12, 41, 12, 23, 12, 12, 12, 12, 11, 11, 11, 52, 11, 11, 11,
					11, 11, 11, 11, 11 };

			// Any overlay left from an earlier load (view id 2001) and any old cursor are removed,
			// so retrying does not stack them.
			if (findViewById(2001) != null) {
				boardLayout.removeView(findViewById(2001));
			}
			if (cursorView != null) {
				cursorView.clearAnimation();
				boardLayout.removeView(cursorView);
			}

			StageOverlayView tutorial = new StageOverlayView(
					GameActivityScene6.this, metrics);
			tutorial.setId(2001);
			boardLayout.addView(tutorial);

			if (stage == 0 && tutorial != null) {
				showHintTop();
			}
		} else {
			String levelName = "scene" + sceneNumber + "_level" + plumberApp.level;
			System.out.println("name=" + levelName);
			// Level data is a comma-separated string resource named like "scene6_level3".
			// getIdentifier gives 0 for a missing name, and getString(0) then throws.
			String level = getString(getResources().getIdentifier(levelName,
					"string", getPackageName()));
			String[] cells = level.split(",");

			ArrayList positions = new ArrayList();

			// Holds the still-free cell indexes; each placed tile removes its cell, so no two
			// listed tiles share a cell.
			for (int i = 0; i < 32; i++) {
				positions.add(new Integer(i));
			}
			for (String cell : cells) {
				// Empty items, for example from a trailing comma, are skipped. A string with more
				// than 32 tile codes would empty the list, and nextInt(0) then throws.
				if (cell != null && !cell.equals("")) {
					int random = Integer.parseInt(cell);
					int position = new Random().nextInt(positions.size());
					tiles[((Integer) positions.get(position)).intValue()] = random;
					positions.remove(position);
				}
			}
			// Every cell the level string did not fill gets a random tile from a random family 1
			// to 5. For example, "41,11" fixes two random cells and leaves the other 30 random.
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] == 0) {
					tiles[i] = randomTile(new Random().nextInt(5) + 1);
				}
			}
		}
	}

	/**
	 * 通过当前位置递归判断有效连接
	 */
	public boolean connectFrom(int position) {
		int[] links = null;

		// Tiles 51 to 54 have no case here, so links stays null for them. A path can enter such a
		// tile, but the search does not continue out of it.
		switch (tiles[position]) {
		case 11:
			// |
			links = new int[] { -8, 8 };
			break;
		case 12:
			// -
			links = new int[] { -1, 1 };
			break;
		case 21:
			// L
			links = new int[] { -8, 1 };
			break;
		case 22:
			// ┌
			links = new int[] { 8, 1 };
			break;
		case 23:
			// ┐
			links = new int[] { -1, 8 };
			break;
		case 24:
			// ┘
			links = new int[] { -1, -8 };
			break;
		case 31:
			// ┫
			links = new int[] { -1, -8, 8 };
			break;
		case 32:
			// ┻
			links = new int[] { -1, -8, 1 };
			break;
		case 33:
			// ┣
			links = new int[] { 1, -8, 8 };
			break;
		case 34:
			// ┳
			links = new int[] { -1, 1, 8 };
			break;
		case 41:
			// ╋
			links = new int[] { -1, -8, 8, 1 };
			break;
		}

		if (links != null) {
			for (int offset : links) {
				// The upward opening of cell 0 is the entrance itself, so it is not tested and
				// does not set blocked.
				if (position == 0 && offset == -8)
					continue;
				// Once any open end leaks, the rest of this cell's openings are not explored.
				if (blocked)
					break;
				if (tryExtend(position, offset))
					return true;
			}
		}

		return false;
	}

	public void checkWin() {
		// Does the top left pipe connect upward to the start

		if (tiles[0] == 11 || tiles[0] == 21 || tiles[0] == 24
				|| tiles[0] == 31 || tiles[0] == 32 || tiles[0] == 33
				|| tiles[0] == 41) {
			pathStack.clear();
			reachedGoal = false;
			blocked = false;
			maxDepth = pathDepth = 0;
			int[] t = new int[3];
			t[0] = 8;
			t[1] = 0;
			t[2] = 0;
			pathStack.addElement(t);
			connectFrom(0);
			// maxDepth is the length of the longest branch found. For example, entries at depths
			// 0, 1, 2 and 1 give maxDepth 2.
			for (int i = (pathStack.size() - 1); i >= 0; i--) {
				t = (int[]) (pathStack.elementAt(i));
				int depth = t[2];
				if (depth > maxDepth)
					maxDepth = depth;
			}

			// A win needs the exit reached and no leak anywhere in the explored network. The menu
			// button is disabled so onKeyDown no longer offers the exit dialog.
			if (reachedGoal && !blocked) {
				menuButton.setEnabled(false);
				stopTimer();
				// level solved
				handler.sendEmptyMessage(2);
			}
		}
	}

	public void startTimer() {
		if (timer == null) {
			timer = new CancelNotifyingTimer(this);
			refreshTask = new RefreshTimerTask(this);
			// The task first runs after 10 ms and then every 100 ms.
			timer.schedule(refreshTask, 10, 100);
		}
	}

	public void saveScore() {
		// The key is the bare level number for scene 1 and "scene-level" for other scenes, for
		// example "6-3". A stored value of 0 counts as no score yet.
		int highScore = prefs
				.getInt(
						(sceneNumber == 1 ? String.valueOf(plumberApp.level)
								: (String.valueOf(sceneNumber) + "-" + String
										.valueOf(plumberApp.level))), 0);
		if (levelScore > highScore || highScore == 0) {
			// new best score
			prefsEditor
					.putInt(
							(sceneNumber == 1 ? String.valueOf(plumberApp.level)
									: (String.valueOf(sceneNumber) + "-" + String
											.valueOf(plumberApp.level))),
							levelScore);
			// commit writes synchronously, then the pending-submission flag is saved through the
			// app object.
			prefsEditor.commit();
			plumberApp.submitPending = true;
			plumberApp.saveSubmitPending();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restart:
			handler.sendEmptyMessage(msgMenu);

			break;

		case R.id.result_mainmenu:

			resultDialog.dismiss();
			startActivity(new Intent(this, MenuActivity.class));

			GameActivityScene6.this.finish();

			break;

		case R.id.result_retry:
			// The timer is stopped first so that loadLevel's startTimer call creates a new one;
			// the later startTimer call then finds it running and does nothing.
			stopTimer();
			levelScore = 5010;
			bonusScore = 0;
			lastSelection = -1;
			tapCount = 0;
			stage = 0;
			loadLevel();

			gridAdapter = new ScaledGalleryAdapter(GameActivityScene6.this,
					tiles);

			gridView.setAdapter(gridAdapter);
			startTimer();
			System.out.println("GameActivity.again!!!");

			resultDialog.dismiss();
			break;

		case R.id.result_next:
			// Checks that the next level string exists before moving on; getIdentifier returns 0
			// when it is missing, and the player is then sent to SceneActivity instead.
			int nextLevelId = getResources().getIdentifier(
					"scene" + sceneNumber + "_level" + (plumberApp.level + 1),
					"string", getPackageName());
			if (nextLevelId != 0) {
				stopTimer();
				levelScore = 5010;
				bonusScore = 0;
				lastSelection = -1;
				tapCount = 0;
				stage = 0;
				plumberApp.level++;
				loadLevel();
				gridAdapter = new ScaledGalleryAdapter(GameActivityScene6.this,
						tiles);
				gridView.setAdapter(gridAdapter);

				startTimer();

				resultDialog.dismiss();
			} else {
				resultDialog.dismiss();
				startActivity(new Intent(this, SceneActivity.class));
				GameActivityScene6.this.finish();
			}
			break;
		case R.id.booster:
			if (plumberApp.getPauseTime() > 0) {
				// Each use costs one pause item and adds 200 to bonusScore; the icon is redrawn
				// with the remaining count.
				bonusScore += 200;
				plumberApp.setPauseTime(plumberApp.getPauseTime() - 1);
				boosterIcon.setBackgroundResource(getDrawableId("img_daoju",
						plumberApp.getPauseTime()));
			} else {
				startActivity(new Intent(GameActivityScene6.this,
						GetCoinActivity.class));
			}
			break;
		case R.id.help:

			if (plumberApp.getHelpTimes() > 0) {
				Intent intent = new Intent(this, WebViewActivity.class);
				String tag_language = getResources().getConfiguration().locale
						.getCountry();
				System.out.println(tag_language + " ------ language");
				// The country code picks the language parameter: "1" for CN and "2" for any other
				// country. It is formatted into the walkthrough URL along with "scene_level", such
				// as "6_3".
				if (tag_language.equals("CN")) {
					tag_language = "1";
					System.out.println("i am Chinese odododo");
				} else {
					tag_language = "2";
					System.out.println("i am other language sisieiei");
				}
				String scene_url = String.format(getResources().getString(R.string.walkthrough_url),
						tag_language, plumberApp.scene + "_" + plumberApp.level);
				intent.putExtra("url", scene_url);
				System.out.println(scene_url);
				intent.putExtra("title", getResources().getString(R.string.title));
				startActivity(intent);
				// One help use is charged after the walkthrough screen is launched.
				plumberApp.setHelpTimes(plumberApp.getHelpTimes() - 1);
				helpIcon.setBackgroundResource(getDrawableId("img_daoju",
						plumberApp.getHelpTimes()));
			} else {
				startActivity(new Intent(GameActivityScene6.this,
						GetCoinActivity.class));
			}

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup sends the player to MainActivity and closes this screen.
		try {
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			sceneNumber = 6;
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Centres a 400x200 dp board. For example, at 1280x720 px and density 2, offsetX =
			// (1280 - 800) / 2 = 240 and offsetY = (720 - 400) / 2 = 160.
			offsetX = (int) ((metrics.widthPixels - (400 * metrics.density)) / 2);
			offsetY = (int) ((metrics.heightPixels - (200 * metrics.density)) / 2);
			bitmapCache = new HashMap();

			setContentView(R.layout.scene5gameactivity);
			plumberApp = (PlumberApp) getApplicationContext();

			selectionView = (ImageView) findViewById(R.id.gameHeader);

			boardLayout = (RelativeLayout) findViewById(R.id.board_layout);
			pipeLayer = (RelativeLayout) findViewById(R.id.layer);

			RelativeLayout bgGridLayer = (RelativeLayout) findViewById(R.id.grid_layer);
			// Draws 32 background cells, each placed by padding at 50 dp steps from the board
			// origin, so they line up with the tile grid.
			for (int col = 0; col < 8; col++) {
				for (int row = 0; row < 4; row++) {
					ImageView bgGrid = new ImageView(this);
					bgGrid.setImageResource(R.drawable.grid_bg);
					bgGrid.setPadding((int) (offsetX + col * 50
							* metrics.density), (int) (offsetY + row * 50
							* metrics.density), 50, 50);
					bgGridLayer.addView(bgGrid);
				}
			}

			ImageView leftHeader = (ImageView) findViewById(R.id.leftHeader);
			ImageView rightHeader = (ImageView) findViewById(R.id.rightHeader);
			ImageView leftFooter = (ImageView) findViewById(R.id.leftFooter);
			ImageView rightFooter = (ImageView) findViewById(R.id.rightFooter);

			TranslateAnimation leftHeaderSlide = new TranslateAnimation(0,
					metrics.widthPixels, 0, 0); // 从左到右
			leftHeaderSlide.setInterpolator(new LinearInterpolator());
			leftHeaderSlide.setDuration(8000);
			leftHeaderSlide.setRepeatCount(AnimationSet.INFINITE);

			TranslateAnimation rightHeaderSlide = new TranslateAnimation(
					-metrics.widthPixels, 0, 0, 0); // 从左到右
			rightHeaderSlide.setInterpolator(new LinearInterpolator());
			rightHeaderSlide.setDuration(8000);
			rightHeaderSlide.setRepeatCount(AnimationSet.INFINITE);

			// 动画
			leftHeader.startAnimation(leftHeaderSlide);
			rightHeader.startAnimation(rightHeaderSlide);

			TranslateAnimation leftFooterSlide = new TranslateAnimation(0,
					-metrics.widthPixels, 0, 0); // 从右到左

			leftFooterSlide.setInterpolator(new LinearInterpolator());
			leftFooterSlide.setDuration(8000);
			leftFooterSlide.setRepeatCount(AnimationSet.INFINITE);

			TranslateAnimation rightFooterSlide = new TranslateAnimation(metrics.widthPixels,
					0, 0, 0); // 从右到左
			rightFooterSlide.setInterpolator(new LinearInterpolator());
			rightFooterSlide.setDuration(8000);
			rightFooterSlide.setRepeatCount(AnimationSet.INFINITE);
			// 动画
			leftFooter.startAnimation(leftFooterSlide);
			rightFooter.startAnimation(rightFooterSlide);

			// Ten images with ids 1000 to 1009 are added to pipeLayer, then handler message 7 is
			// posted 100 ms later.
			for (int i = 0; i < 10; i++) {
				ImageView circle = new ImageView(this);
				circle.setImageResource(R.drawable.blue);
				circle.setId(1000 + i);
				pipeLayer.addView(circle);
			}
			handler.sendEmptyMessageDelayed(7, 100);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			restartButton = (ImageButton) findViewById(R.id.restart);
			restartButton.setOnClickListener(this);

			gridView = (GridView) findViewById(R.id.gameGrid);

			// Level 0 means no level chosen yet and is treated as level 1.
			plumberApp.level = plumberApp.level != 0 ? plumberApp.level : 1;
			previewImage = (ImageView) findViewById(R.id.info);

			menuButton = (ImageButton) findViewById(R.id.menuGame);
			boosterButton = (Button) findViewById(R.id.booster);

			helpButton = (ImageButton) findViewById(R.id.help);
			helpButton.setOnClickListener(this);

			boosterIcon = (ImageView) findViewById(R.id.booster_icon);
			boosterIcon.setBackgroundResource(getDrawableId("img_daoju",
					plumberApp.getPauseTime()));
			helpIcon = (ImageView) findViewById(R.id.help_icon);
			helpIcon.setBackgroundResource(getDrawableId("img_daoju",
					plumberApp.getHelpTimes()));

			boosterButton.setOnClickListener(this);

			sceneBadge = (ImageView) findViewById(R.id.sceneBadge);
			sceneBadge.setBackgroundResource(getDrawableId("img_bizhi",
					plumberApp.scene));

			levelDigitLeft = (ImageView) findViewById(R.id.levelNumberLeft);
			levelDigitMiddle = (ImageView) findViewById(R.id.levelNumberMiddle);
			levelDigitRight = (ImageView) findViewById(R.id.levelNumberRight);

			timerIconOne = (ImageView) findViewById(R.id.timerIconOne);
			timerIconTwo = (ImageView) findViewById(R.id.timerIconTwo);
			timerIconThree = (ImageView) findViewById(R.id.timerIconThree);
			timeBar = (ProgressBar) findViewById(R.id.time);
			timeBar.setMax(5000);

			// Runs only after every view loadLevel touches has been looked up; otherwise loadLevel
			// would hit null fields.
			loadLevel();
			gridAdapter = new ScaledGalleryAdapter(GameActivityScene6.this, tiles);
			gridView.setAdapter(gridAdapter);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Both come from the "score" file that saveScore reads and writes.
			prefsEditor = getSharedPreferences("score", MODE_PRIVATE).edit();
			prefs = getSharedPreferences("score", MODE_PRIVATE);

			gridView.setOnTouchListener(new BoardTouchListener(GameActivityScene6.this));

		} catch (Exception ex) {
			ex.printStackTrace();
			startActivity(new Intent(this, MainActivity.class));
			GameActivityScene6.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Each cached bitmap is recycled before the map is dropped; keys are read as Strings.
		if (bitmapCache != null) {
			Set<String> keys = bitmapCache.keySet();
			for (String key : keys) {
				Bitmap value = (Bitmap) bitmapCache.get(key);
				if (value != null && !value.isRecycled())
					value.recycle();
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		StageOverlayView tutorial = (StageOverlayView) findViewById(2001);
		if (tutorial != null) {
			boardLayout.removeView(tutorial);
		}
		if (cursorView != null) {
			cursorView.clearAnimation();
			boardLayout.removeView(cursorView);
			cursorView = null;
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	//手机上的返回按钮监听，按下时显示退出对话框
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog state is recorded even when no dialog is shown; onPause checks this
			// value.
			plumberApp.dialogState = 10009;
			// menuButton is disabled by checkWin after a win, so no exit dialog appears then.
			if (menuButton.isEnabled()) {
				showExitDialog();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onPause() {
		stopTimer();
		// A pending handler message 3 is dropped so it does not run while the screen is paused.
		if (handler.hasMessages(3)) {
			handler.removeMessages(3);
		}
		SoundManager.pauseMusic();
		// msgMenu is sent whichever branch runs, unless the exit dialog state is set or a result
		// dialog is showing. An open pause dialog is cancelled first.
		if (plumberApp.dialogState != 10009 && (resultDialog == null || !resultDialog.isShowing())) {
			if (pauseDialog != null && pauseDialog.isShowing()) {
				pauseDialog.cancel();
				pauseDialog = null;
				handler.sendEmptyMessage(msgMenu);
			} else {
				handler.sendEmptyMessage(msgMenu);
			}
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// The timer resumes only while the board is playable and no result is showing.
		if (gridView.isEnabled() && (resultDialog == null || !resultDialog.isShowing())) {
			startTimer();
		}
		// Icons are refreshed only for positive counts, since the counts may have changed while
		// another screen was open.
		if (plumberApp.getPauseTime() > 0) {
			boosterButton.setClickable(true);
			boosterIcon.setBackgroundResource(getDrawableId("img_daoju",
					plumberApp.getPauseTime()));
		}
		if (plumberApp.getHelpTimes() > 0) {
			helpButton.setClickable(true);
			helpIcon.setBackgroundResource(getDrawableId("img_daoju",
					plumberApp.getHelpTimes()));
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The field has the same name as the parameter, so this. is needed to store it.
		this.hasFocus = hasFocus;
	}
}
