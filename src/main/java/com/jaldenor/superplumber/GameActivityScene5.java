/*
 * Runs one level of a pipe-laying puzzle on an 8-column, 4-row grid of 50dp cells, with a tray of
 * pieces below the grid and a discard zone to its right. Touches drag tray pieces onto empty
 * cells, or tap a placed piece to call advanceType on it or, while the tool button is visible,
 * remove it. After each change flowPieces is reset, and checkSolved walks the pipe graph from the
 * entry cell in column 0 through canFlowTo and tryConnect, which call each other recursively. When
 * the walk reaches the exit on cell 7's right edge and covers every required cell, onLevelSolved
 * numbers the pieces in flow order through propagateWave and propagateFlow. Timing, animation and
 * dialogs run on numbered messages to the shared handler, and onResume acts on the static
 * pendingAction to go to the next level, restart, or leave for the menu.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.overlay.LevelOverlayView;
import com.jaldenor.superplumber.tile.AnimatedPipeTile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class GameActivityScene5 extends Activity {

	private ImageView levelBackground;
	private ImageView digitHigh;
	private ImageView digitMid;
	private ImageView digitLow;
	private ImageView cloudLeft;
	private ImageView cloudRight;
	private ImageButton backButton;
	ImageButton soundButton;
	ImageButton hintButton;
	ImageButton toolButton;
	ImageButton pauseButton;
	public RelativeLayout root;
	RelativeLayout board;
	private RelativeLayout overlay;
	private ImageView dragTarget;
	ProgressBar progressBar;
	ImageView flowArrow;
	ImageView toolLeft;
	ImageView toolRight;
	
	private Thread timerThread;
	boolean ready;
	private float screenWidth;
	PlumberApp app;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	public DisplayMetrics displayMetrics;
	/**
	 * Top-left corner of each of the 32 board cells, filled by loadLevel from getCellPoint; the
	 * touch handlers compare against these corner points.
	 */
	public Point[] cellCenters = new Point[32];
	public Point[] cellOrigins = new Point[32];
	/**
	 * Pieces waiting in the tray; each piece's id equals its list position, which shiftIds keeps
	 * true after a removal so that trayPieces.get(dragIndex) finds the dragged piece.
	 */
	ArrayList<AnimatedPipeTile> trayPieces;
	/**
	 * Holds the floating copy being dragged; only index 0 is ever read, and ACTION_UP clears the
	 * list.
	 */
	private ArrayList draggedPieces;
	/**
	 * Pieces on the board, found by id; ids 0 to 31 are cells, and this class also looks up ids
	 * -2, -1, 32 and 33, which must be present when placePiece, the tap handler or onLevelSolved
	 * run.
	 */
	ArrayList<AnimatedPipeTile> placedPieces;
	/**
	 * Pieces reached by the current connection check; after each reset it begins with the -2 and
	 * -1 pieces, so the start cell's piece added by checkSolved sits at index 2.
	 */
	ArrayList<AnimatedPipeTile> flowPieces;
	/**
	 * The wave of pieces propagateWave processes next, while newlyFlowed collects the wave after
	 * it.
	 */
	private ArrayList pendingFlow;
	private ArrayList newlyFlowed;
	ArrayList extraViews;
	/**
	 * Row of the entry on the left edge, 0 to 3, read from the level string; its start cell is
	 * startSlot * 8.
	 */
	int startSlot;
	ImageView loadingView;
	boolean levelLoaded;
	boolean levelFailed;
	boolean timerRunning;
	boolean touchEnabled;
	boolean active;
	int trayLeft = 0;
	int bonusScore;
	int combo = 0;
	int elapsedTime;
	int oldStars;
	int moveCount;
	boolean focusLost;
	boolean tutorialMode;
	private boolean pathComplete;
	/**
	 * Cells read from the level string; taps on these cells are ignored, and allRequiredConnected
	 * demands that the flow reach those whose flag differs from 11.
	 */
	int[] requiredCells;
	/**
	 * One flag per entry of requiredCells; a flag of 11 exempts that cell from the connection
	 * requirement.
	 */
	int[] requiredFlags;
	public boolean finished;
	/**
	 * Board cell 0 to 31, 100 for the discard zone, or -1, set on ACTION_DOWN.
	 */
	int touchCell = -1;
	/**
	 * Tray slot under ACTION_DOWN, or -1; a drag only moves and drops while this is at least 0.
	 */
	int touchSlot = -1;
	/**
	 * Tray id, and so list position, of the piece being dragged; -1 when no drag is active.
	 */
	int dragIndex = -1;
	boolean dragging;
	/**
	 * Bitmaps by string key; onDestroy recycles them all and sets this to null.
	 */
	public HashMap bitmapCache;
	int boardLeft;
	int boardTop;
	ImageView sparkView;
	AnimationDrawable idleAnimation;
	AnimationDrawable winAnimation;
	AnimationDrawable sparkAnimation;
	Dialog pauseDialog;
	Random random;
	/**
	 * Cleared in level 1 while the tutorial waits; ACTION_DOWN there starts a drag only when this
	 * is true.
	 */
	boolean canPlace = true;
	/**
	 * When false, a drop on the discard zone sends the piece back to the tray.
	 */
	boolean canDiscard;
	private final int DLG_MSG_PAUSE = 200001;
	private final int DLG_MSG_RESUME = 200002;
	private final int DLG_MSG_RESTART = 200003;
	/**
	 * Static so other code can set it before this activity resumes; onResume treats 1 as next
	 * level, 2 as menu and 3 as restart, then resets it to 0.
	 */
	public static int pendingAction;

	/**
	 * Builds a resource name from a prefix and a number, so "img_daoju" and 3 give "img_daoju3",
	 * and resolves it to a drawable id; getIdentifier returns 0 when no such drawable exists.
	 */
	int getDrawableResId(String str ,int num) {
        String idx = String.format("%s%d", str, num);
        return getResources().getIdentifier(idx, "drawable", getPackageName());
    }

	/**
	 * Detaches every placed, tray, flow and extra view from the board and empties those lists plus
	 * pendingFlow and newlyFlowed, leaving draggedPieces alone; onResume calls this before
	 * loadLevel when moving on or restarting.
	 */
	final void clearBoard() {
		int i;
		for(i = 0; i < placedPieces.size(); i++) {
			board.removeView(placedPieces.get(i));
		}
		for(i = 0; i < trayPieces.size(); i++) {
			board.removeView(trayPieces.get(i));
		}
		for(i = 0; i < flowPieces.size(); i++) {
			board.removeView(flowPieces.get(i));
		}
		for(i = 0; i < extraViews.size(); i++) {
			board.removeView((View)extraViews.get(i));
		}
		extraViews.clear();
		placedPieces.clear();
		trayPieces.clear();
		flowPieces.clear();
		pendingFlow.clear();
		newlyFlowed.clear();
	}
	
	/**
	 * Marks the piece at cell start with wave number value, unless an earlier wave already marked
	 * it, then queues its outlets in newlyFlowed with their iBeforeid set to start. Outlets follow
	 * the same pipe shapes as canFlowTo, chosen by where old_index lies: old_index = start - 1
	 * means entry from the left, start + 8 from below. No bounds checks are made here, because
	 * canFlowTo has already validated the path, and indexOfConnected must find each outlet in
	 * flowPieces.
	 */
	private void propagateFlow(int newpipeid, int start, int value, int old_index) {
		int[] newoutput = null;
		if (!flowPieces.get(indexOfConnected(start)).getbFlow()) {
			flowPieces.get(indexOfConnected(start)).setiFlow(value);
			flowPieces.get(indexOfConnected(start)).setbFlow(true);
			// The first wave arrives from outside the board, so old_index becomes the cell left of
			// the start cell: start 8 gives 7, which makes start == old_index + 1 read as entry
			// from the left.
			if (value == 2) {
				if (start == 0) 
					old_index = -1;
				else if (start == 8)
					old_index = 7;
				else if (start == 16)
					old_index = 15;
				else if (start == 24)
					old_index = 23;
			}
			if (newpipeid == 501) {
				if (start == old_index - 8) {
					newoutput = new int[]{start - 8};
				}
				else if (start == old_index + 8) {
					newoutput = new int[]{start + 8};
				}
			}
			else if (newpipeid == 502) {
				if (start == old_index - 1) {
					newoutput = new int[]{start - 1};
				}
				else if (start == old_index + 1 && start != 7) {
					// The start != 7 guard keeps flow that enters cell 7 from the left from being
					// sent on to cell 8, which begins the next row; the exit lies on cell 7's
					// right edge.
					newoutput = new int[]{start + 1};
				}
			}
			else if (newpipeid == 503) {
				if (start == old_index + 1) {
					newoutput = new int[]{start + 8};
				}
				else if (start == old_index - 8) {
					newoutput = new int[]{start - 1};
				}
			}
			else if (newpipeid == 504) {
				if (start == old_index + 8) {
					newoutput = new int[]{start - 1};
				}
				else if (start == old_index + 1) {
					newoutput = new int[]{start - 8};
				}
			}
			else if (newpipeid == 505) {
				if (start == old_index + 8) {
					newoutput = new int[]{start + 1};
				}
				else if (start == old_index - 1) {
					newoutput = new int[]{start - 8};
				}
			}
			else if (newpipeid == 506) {
				if (start == old_index - 1) {
					newoutput = new int[]{start + 8};
				}
				else if (start == old_index - 8 && start != 7) {
					// A 506 links right and bottom; entered from below at cell 7 it would leave
					// through the exit, so no outlet is queued.
					newoutput = new int[]{start + 1};
				}
			}
			else if (newpipeid == 507) {
				if (start == old_index + 1) {
					newoutput = new int[]{start - 8,start + 8};
				}
				else if (start == old_index + 8) {
					newoutput = new int[]{start - 1,start + 8};
				}
				else if (start == old_index - 8) {
					newoutput = new int[]{start - 1,start - 8};
				}
			}
			else if (newpipeid == 508) {
				if (start == old_index - 1) {
					newoutput = new int[]{start - 1,start - 8};
				}
				else if (start == old_index + 1) {
					newoutput = new int[]{start + 1,start - 8};
				}
				else if (start == old_index + 8) {
					newoutput = new int[]{start - 1,start + 1};
				}
			}
			else if (newpipeid == 509) {
				if (start == old_index - 1) {
					newoutput = new int[]{start - 8,start + 8};
				}
				else if (start == old_index + 8) {
					newoutput = new int[]{start + 1,start + 8};
				}
				else if (start == old_index - 8) {
					newoutput = new int[]{start + 1,start - 8};
				}
			}
			else if (newpipeid == 510) {
				if (start == old_index - 1) {
					newoutput = new int[]{start - 1,start + 8};
				}
				else if (start == old_index + 1 && start != 7) {
					newoutput = new int[]{start + 1,start + 8};
				}
				else if (start == old_index - 8 && start != 7) {
					newoutput = new int[]{start - 1,start + 1};
				}
				else if (start == 7 && start == old_index - 8) {
					newoutput = new int[]{6};
				}
				else if (start == old_index + 1 && start == 7) {
					newoutput = new int[]{15};
				}
			}
			else if (newpipeid == 511) {
				if (start == old_index - 1) {
					newoutput = new int[]{start - 1,start - 8,start + 8};
				}
				else if (start == old_index + 1) {
					newoutput = new int[]{start + 1,start - 8,start + 8};
				}
				else if (start == old_index - 8) {
					newoutput = new int[]{start - 1,start - 8,start + 1};
				}
				else if (start == old_index + 8) {
					newoutput = new int[]{start - 1,start + 8,start + 1};
				}
			}
			// Each outlet's piece records start as its predecessor, which the next wave passes
			// back in as old_index to tell the entry side.
			if (newoutput != null) {
				for (int i = 0; i < newoutput.length; i ++) {
					flowPieces.get(indexOfConnected(newoutput[i])).setiBeforeid(start);
					newlyFlowed.add(flowPieces.get(indexOfConnected(newoutput[i])));
				}
			}
		}
	}

	/**
	 * Continues the flow from cell connectedId into cell pipeId and reports whether it connects.
	 * Cell 7 is handled first as the exit: a 502 entered from 6 or a 506 entered from 15 completes
	 * the path at once, a 510 completes it only if its other outlet also connects, and any other
	 * case at cell 7 returns false. Elsewhere an empty cell fails; a piece already visited in this
	 * check succeeds if it has an opening facing connectedId, which ends loops; an unvisited piece
	 * is marked, added to flowPieces and followed with canFlowTo.
	 */
	private boolean tryConnect(int pipeId, int connectedId) {
		int origin = getTypeAt(pipeId);
		if (pipeId == 7) {
			if (connectedId == 6) {
				if (origin == 502) {
					flowPieces.add(placedPieces.get(indexOfId(7)));
					pathComplete = true;
					return pathComplete;
				}
				else if (origin == 510) {
					flowPieces.add(placedPieces.get(indexOfId(7)));
					pathComplete = canFlowTo(origin, pipeId, connectedId);
					return pathComplete;
				}
			}
			else if (connectedId == 15) {
				if (origin == 506) {
					flowPieces.add(placedPieces.get(indexOfId(7)));
					pathComplete = true;
					return pathComplete;
				}
				else if (origin == 510) {
					flowPieces.add(placedPieces.get(indexOfId(7)));
					pathComplete = canFlowTo(origin, pipeId, connectedId);
					return pathComplete;
				}
			}
		}
		else if (indexOfId(pipeId) == -1) {
			return false;
		}
		else if (placedPieces.get(indexOfId(pipeId)).getbCheck()) {
			// The four lists give the types with an opening on the side facing the source: for
			// connectedId 12 and pipeId 11 the piece needs a right-hand opening, such as 502 or
			// the end piece 513.
			if (connectedId - 1 == pipeId) {
				return (origin == 513 
						|| origin == 508 
						|| origin == 509 
						|| origin == 510 
						|| origin == 511 
						|| origin == 502
						|| origin == 505 
						|| origin == 506);
			}
			else if (connectedId + 1 == pipeId) {
				return (origin == 515 
						|| origin == 507
						|| origin == 508 
						|| origin == 510
						|| origin == 511
						|| origin == 502
						|| origin == 503
						|| origin == 504);
			}
			else if (connectedId + 8 == pipeId) {
				return (origin == 512
						|| origin == 507
						|| origin == 508
						|| origin == 509
						|| origin == 511
						|| origin == 501
						|| origin == 504
						|| origin == 505);
			}
			else if (connectedId - 8 == pipeId) {
				return (origin == 514
						|| origin == 507
						|| origin == 509
						|| origin == 510
						|| origin == 511
						|| origin == 501
						|| origin == 503
						|| origin == 506);
			}
			else return false;
		}else {
			placedPieces.get(indexOfId(pipeId)).setbCheck(true);
			flowPieces.add(placedPieces.get(indexOfId(pipeId)));
			return canFlowTo(origin, pipeId, connectedId);
		}
		return false;
	}
	
	/**
	 * Type of the placed piece whose id matches, or -1 when none, which matches no pipe case.
	 */
	private int getTypeAt(int id) {
		for(int i = 0; i < placedPieces.size(); i++) {
			if (placedPieces.get(i).getid() == id) {
				return placedPieces.get(i).getType();
			}
		}
		return -1;
	}

	/**
	 * Maps a touch to a tray slot: the tray spans 18dp to 580dp across and begins 197dp below
	 * boardTop, with slots 70dp wide. At density 2, x = 186 gives (186 - 36) / 140 = 1, so slot 1;
	 * a point outside the tray gives -1.
	 */
	private int getSlotAt(Point p) {
		if (p.x >= (float)((float)displayMetrics.density * 18.0f) && 
			p.x <= (float)((float)displayMetrics.density * 580.0f) && 
			p.y >= (int)(((float)boardTop - (float)(3.0f * displayMetrics.density)) + (float)(200.0f * displayMetrics.density))) {
			return (int)((p.x - (float)((float)displayMetrics.density * 18.0f))/((float)((float)displayMetrics.density * 70.0f)));
		}
		return -1;
	}

	/**
	 * Scores the finished level at 50 points per second left under 120, with a floor of 50:
	 * elapsedTime 30 gives (120 - 30) * 50 = 4500, and 120 or more gives 50. The score is stored
	 * under a key such as "5-3" built from scene and level, only when it beats the stored value or
	 * the stored value is 0; the app is then flagged to submit and saves that flag.
	 */
	final void saveScore() {
		int currentScore = prefs.getInt(String.valueOf(app.scene)+"-"+String.valueOf(app.level), 0);
		if (elapsedTime >= 120) {
			bonusScore = 50;
		}else {
			bonusScore = (120 - elapsedTime) * 50;
		}
		if ((bonusScore > currentScore) || (currentScore == 0)) {
			prefsEditor.putInt(String.valueOf(app.scene)+"-"+String.valueOf(app.level),bonusScore);
			prefsEditor.commit();
			PlumberApp gameStateWrapper = (PlumberApp)getApplicationContext();
			gameStateWrapper.submitPending = true;
			gameStateWrapper.saveSubmitPending();
		}
	}
	
	/**
	 * List position of the placed piece with this id, or -1; callers that pass the result to get()
	 * need the piece to exist.
	 */
	final int indexOfId(int id) {
		for(int n = 0; n < placedPieces.size(); n++) {
			if (placedPieces.get(n).getid() == id) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Starts the connection check at column 0 of row startSlot, entering from the left, so finish
	 * is start - 1 (-1 for row 0). Only types with a left opening whose other openings stay on the
	 * grid qualify: row 0 allows 502, 503 and 510, and row 3 allows 502, 504 and 508. The start
	 * piece is marked and added to flowPieces before canFlowTo recurses. The level counts as
	 * solved only when canFlowTo succeeds, the walk has reached the exit, and every required cell
	 * was reached. Callers must first clear bCheck and reseed flowPieces.
	 */
	private boolean checkSolved() {
		// Only tryConnect at cell 7 sets pathComplete, so it must be cleared before each check.
		pathComplete = false;
		boolean check = false;
		if (startSlot == 0) {
			int type = getTypeAt(0);
			if (type == 502 || type == 503 || type == 510) {
				flowPieces.add(placedPieces.get(indexOfId(0)));
				placedPieces.get(indexOfId(0)).setbCheck(true);
				check = canFlowTo(type, 0, -1);
			}
		}
		else if (startSlot == 1) {
			int type = getTypeAt(8);
			if (type == 502 || type == 503 || type == 504 || type == 507 || type == 508 || type == 510 || type == 511) {
				flowPieces.add(placedPieces.get(indexOfId(8)));
				placedPieces.get(indexOfId(8)).setbCheck(true);
				check = canFlowTo(type, 8, 7);
			}
		}
		else if (startSlot == 2) {
			int type = getTypeAt(16);
			if (type == 502 || type == 503 || type == 504 || type == 507 || type == 508 || type == 510 || type == 511) {
				flowPieces.add(placedPieces.get(indexOfId(16)));
				placedPieces.get(indexOfId(16)).setbCheck(true);
				check = canFlowTo(type, 16, 15);
			}
		}
		else if (startSlot == 3) {
			int type = getTypeAt(24);
			if (type == 502 || type == 504 || type == 508) {
				flowPieces.add(placedPieces.get(indexOfId(24)));
				placedPieces.get(indexOfId(24)).setbCheck(true);
				check = canFlowTo(type, 24, 23);
			}
		}
		System.out.println("bliantongchushiugou===////// check1()"+pathComplete+"/////"+allRequiredConnected());
		if ((pathComplete) && allRequiredConnected() && check) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Closes the gap left by removing tray position dragIndex: every tray id above it drops by
	 * one, so ids 0, 1, 2, 3 with 1 removed become 0, 1, 2 once the caller removes position 1.
	 */
	private void shiftIds(int dragIndex) {
		for(int n = 0; n < trayPieces.size(); n++) {
			if (trayPieces.get(n).getid() > dragIndex) {
				trayPieces.get(n).setid(trayPieces.get(n).getid() - 1);
			}
		}
	}

	/**
	 * Counts the required cells (flag not 11) whose piece appears in flowPieces, and succeeds when
	 * that count equals the number of such cells; with no required data, or every flag 11, it
	 * succeeds. For cells {3, 12} with flags {11, 4}, only cell 12 must be reached.
	 */
	private boolean allRequiredConnected() {
		if (requiredCells != null) {
			int requiredS = 0;
			for (int disy = 0; disy < requiredFlags.length; disy ++) {
				if (requiredFlags[disy] != 11) {
					requiredS ++;
				}
			}
			if (requiredS != 0) {
				int[] required = new int [requiredS];
				int next = 0;
				for (int disy = 0; disy < requiredFlags.length; disy ++) {
					if (requiredFlags[disy] != 11) {
						required[next] = requiredCells[disy];
						next++;
					}
				}
				int connectRequiredS = 0;
				for (int disx = 0; disx < required.length; disx ++) {
					for (int disy = 0; disy < flowPieces.size(); disy ++) {
						if (flowPieces.get(disy).getid() == required[disx]) {
							connectRequiredS++;
						}
					}
				}
				if (connectRequiredS == requiredS) {
					return true;
				}
				else return false;
			}
			else return true;
		}
		else return true;
	}

	/**
	 * Resets per-level state and parses the string resource "scene5_levelN". The string is split
	 * on "-": the first comma field of part one is startSlot, part two lists the required cells
	 * and part three their flags. A third part must exist whenever a second does, and it may list
	 * no more entries than the second. For "2-9,12-11,4", startSlot is 2, requiredCells is {9, 12}
	 * and requiredFlags is {11, 4}. Messages 2 and 105 go to the handler once parsing is done.
	 */
	final void loadLevel() {
		int i;
		String levelResourceId;
		showLevelNumber();
		timerRunning = false;
		loadingView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		moveCount = 0;
		// Levels 1 and 6 show the overlay in tutorial mode, and level 1 also blocks drags until
		// canPlace is set; level 2 shows the overlay and sends message 106.
		if (app.level == 1) {
			canPlace = false;
			overlay.setVisibility(View.VISIBLE);
			tutorialMode = true;
		}else if (app.level == 6) {
			overlay.setVisibility(View.VISIBLE);
			tutorialMode = true;
		}else if (app.level == 2) {
			handler.sendEmptyMessage(106);
			overlay.setVisibility(View.VISIBLE);
		}
		
		progressBar.setProgress(10);
		requiredCells = null;
		requiredFlags = null;
		// getCellPoint depends on boardLeft and boardTop, which onCreate sets.
		for (i = 0; i < 32; i ++) {
			Point point = getCellPoint(i);
			cellCenters[i] = point;
		}
		levelResourceId = "scene5_level" + String.valueOf(app.level);
		final String levelinfo = this.getString(getResources().getIdentifier(levelResourceId, "string", this.getPackageName()));
		String[] firstdataLines = levelinfo.split("-");
		startSlot = Integer.parseInt(firstdataLines[0].split(",")[0]);
		String secondData = null;
		if (firstdataLines.length > 1) {
			secondData = firstdataLines[1];
			String[] requiredData = secondData.split(",");
			int cnt = requiredData.length;
			requiredCells = new int[cnt];
			for (i = 0; i < cnt; i = i + 1) {
				requiredCells[i] = Integer.parseInt(requiredData[i]);
			}
			requiredData = firstdataLines[2].split(",");
			requiredFlags = new int[secondData.split(",").length];
			for (i = 0; i < requiredData.length; i = i + 1) {
				requiredFlags[i] = Integer.parseInt(requiredData[i]);
			}
		}
		handler.sendEmptyMessage(2);
		handler.sendEmptyMessage(105);
	}

	/**
	 * Linear search of requiredCells; the array must be non-null, which the tap handler checks
	 * first.
	 */
	private boolean isRequired(int index) {
		boolean required = false;
		for (int i = 0; i < requiredCells.length; i ++) {
			if (requiredCells[i] == index) {
				required = true;
				break;
			}
		}
		return required;
	}

	/**
	 * Chooses the digit images "img_bizhiN" for the level number. One digit uses digitMid. Two
	 * digits use digitMid for tens and digitLow for units, so 42 gives 4 and 2. Three digits use
	 * digitMid, digitLow and digitHigh for hundreds, tens and units, so 105 gives 1, 0 and 5.
	 */
	private void showLevelNumber() {
		int level = app.level;
		int high;
		int mid;
		int low;
		if (level < 10) {
			digitMid.setVisibility(View.VISIBLE);
			digitMid.setBackgroundResource(getDrawableResId("img_bizhi", level));
			digitLow.setVisibility(View.GONE);
			digitHigh.setVisibility(View.GONE);
		}
		else if (level < 100) {
			high = level / 10;
			low = level % 10;
			digitMid.setVisibility(View.VISIBLE);
			digitLow.setVisibility(View.VISIBLE);
			digitMid.setBackgroundResource(getDrawableResId("img_bizhi", high));
			digitLow.setBackgroundResource(getDrawableResId("img_bizhi", low));
			digitHigh.setVisibility(View.GONE);
		}
		else {
			high = level / 100;
			mid = (level % 100)/10;
			low = level % 10;
			digitMid.setVisibility(View.VISIBLE);
			digitLow.setVisibility(View.VISIBLE);
			digitHigh.setVisibility(View.VISIBLE);
			digitMid.setBackgroundResource(getDrawableResId("img_bizhi", high));
			digitLow.setBackgroundResource(getDrawableResId("img_bizhi", mid));
			digitHigh.setBackgroundResource(getDrawableResId("img_bizhi", low));
		}
	}

	/**
	 * Drops the dragged copy onto cell index: the copy moves to the cell's top-left corner, takes
	 * the cell number as its id and joins placedPieces, while its tray piece is hidden and removed
	 * and the pieces after it are renumbered. All placed pieces are then unmarked and flowPieces
	 * is reseeded with the -2 and -1 pieces, ready for checkSolved. This needs
	 * draggedPieces.get(0) and dragIndex from an ongoing drag.
	 */
	private void placePiece(int index) {
		Point point = getCellPoint(index);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((AnimatedPipeTile)draggedPieces.get(0)).getLayoutParams();
		params.setMargins(point.x, point.y, -params.width, -params.height);
		((AnimatedPipeTile)draggedPieces.get(0)).setLayoutParams(params);
		((AnimatedPipeTile)draggedPieces.get(0)).setid(index);
		placedPieces.add(((AnimatedPipeTile)draggedPieces.get(0)));
		shiftIds(dragIndex);
		trayPieces.get(dragIndex).setVisibility(View.GONE);
		trayPieces.remove(dragIndex);
		for(int n = 0; n < placedPieces.size(); n++) {
			placedPieces.get(n).setbCheck(false);
		}
		flowPieces.clear();
		flowPieces.add(placedPieces.get(indexOfId(-2)));
		flowPieces.add(placedPieces.get(indexOfId(-1)));
	}

	/**
	 * Collects the flow pieces numbered with wave flowvalue, that is, every piece reached in the
	 * same step; the list is empty when none match.
	 */
	final ArrayList getFlowPieces(int flowvalue) {
		ArrayList<AnimatedPipeTile> newtiles = new ArrayList<AnimatedPipeTile>();
		for (int i = 0; i < flowPieces.size(); i ++) {
			if (flowPieces.get(i).getiFlow() == flowvalue) {
				newtiles.add(flowPieces.get(i));
			}
		}
		return newtiles;
	}

	/**
	 * Loops the arrow upward by 220.5 pixels each second at a fixed x offset of -20; this
	 * TranslateAnimation constructor takes pixel deltas, not dp.
	 */
	final void animateArrowUp() {
		TranslateAnimation translateAnimation = new TranslateAnimation(-20.0f, -20.0f, -0.0f, -220.5f);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new LinearInterpolator());
		flowArrow.startAnimation(translateAnimation);
	}

	/**
	 * The same loop, moving diagonally by 340 pixels right and 120 up each second.
	 */
	final void animateArrowSweep() {
		TranslateAnimation translateAnimation = new TranslateAnimation(-20.0f, 320.0f, -0.5f, -120.5f);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new LinearInterpolator());
		flowArrow.startAnimation(translateAnimation);
	}
	
	/**
	 * Numbers the solved path breadth first: each piece in pendingFlow gets wave value through
	 * propagateFlow, the outlets it queues become the next pendingFlow, and the call recurses with
	 * value + 1 until allFlowed finds every flowPieces entry marked. The first wave passes -10 as
	 * the entry, because propagateFlow substitutes the start cell's left neighbour.
	 */
	private void propagateWave(int value) {
		int i;
		for (i = 0; i < pendingFlow.size(); i ++) {
			propagateFlow(((AnimatedPipeTile)pendingFlow.get(i)).getType(), ((AnimatedPipeTile)pendingFlow.get(i)).getid(), value, value == 2? -10 : ((AnimatedPipeTile)pendingFlow.get(i)).getiBeforeid());
		}
		pendingFlow.clear();
		if(newlyFlowed != null){
			for (i = 0; i < newlyFlowed.size(); i ++) {
				pendingFlow.add((AnimatedPipeTile)newlyFlowed.get(i));
			}
			newlyFlowed.clear();
			if (!allFlowed()) {
				propagateWave(value + 1);
			}
		}
	}

	/**
	 * Like indexOfId, but searches flowPieces.
	 */
	private int indexOfConnected(int id) {
		for(int i = 0; i < flowPieces.size(); i++) {
			if (flowPieces.get(i).getid() == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds a 50dp frame-animated view placed 35dp left of the screen's horizontal centre and 55dp
	 * below boardTop. The level 1 tutorial shows it after the correct drop, and the next tap on a
	 * placed piece while canPlace is false stops and removes it.
	 */
	private void showSpark() {
		sparkView = new AnimatedPipeTile(this);
		sparkView.setMinimumHeight((int)((float)displayMetrics.density * 50.0f));
		sparkView.setMinimumWidth((int)((float)displayMetrics.density * 50.0f));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)((float)displayMetrics.density * 50.0f),(int)((float)displayMetrics.density * 50.0f));
		params.setMargins((int)(displayMetrics.widthPixels / 2 - (float)((float)displayMetrics.density * 35.0f)), (int)(boardTop + ((float)displayMetrics.density * 55.0f)), -(int)((float)displayMetrics.density * 50.0f), -(int)((float)displayMetrics.density * 50.0f));
		board.addView(sparkView,params);
		sparkView.setBackgroundResource(R.anim.img_baozhashuoming);
		sparkAnimation = (AnimationDrawable)sparkView.getBackground();
		sparkAnimation.start();
	}
	
	/**
	 * The left cloud slides out by one screen width while the right one slides in from a screen
	 * width away; both run for 7 seconds and repeat without end.
	 */
	private void animateClouds() {
		TranslateAnimation cloudLeftMove = new TranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f);
		TranslateAnimation cloudRightMove = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0.0f);
		cloudLeftMove.setRepeatCount(Animation.INFINITE);
		cloudRightMove.setRepeatCount(Animation.INFINITE);
		cloudLeftMove.setDuration(7000);
		cloudRightMove.setDuration(7000);
		cloudLeftMove.setInterpolator(new LinearInterpolator());
		cloudRightMove.setInterpolator(new LinearInterpolator());
		cloudLeft.startAnimation(cloudLeftMove);
		cloudRight.startAnimation(cloudRightMove);
	}

	/**
	 * Ends the level. flowPieces.get(2) is the start cell's piece, so the waves begin there at
	 * number 2. The pieces with ids 32 and 33 are then appended and numbered one and two steps
	 * after cell 7, with predecessors 7 and 32, so the sequence continues past the exit. Music
	 * then plays and message 102 goes to the handler.
	 */
	private void onLevelSolved() {
		finished = true;
		pendingFlow.add(flowPieces.get(2));
		propagateWave(2); 
		flowPieces.add(placedPieces.get(indexOfId(32)));
		flowPieces.add(placedPieces.get(indexOfId(33)));
		flowPieces.get(indexOfConnected(32)).setiFlow(placedPieces.get(indexOfId(7)).getiFlow()+1);
		flowPieces.get(indexOfConnected(32)).setiBeforeid(7);
		flowPieces.get(indexOfConnected(33)).setiFlow(placedPieces.get(indexOfId(7)).getiFlow()+2);
		flowPieces.get(indexOfConnected(33)).setiBeforeid(32);
		SoundManager.playMusic();
		handler.sendEmptyMessage(102);
	}

	
	/**
	 * Maps a screen point to a cell: column = (x - boardLeft) / 50dp, row = (y - boardTop) / 50dp,
	 * index = column + 8 * row. At density 2, with boardLeft 240 and boardTop 160, the point (350,
	 * 280) gives column 1, row 1, cell 9. A point exactly on the lower edge yields row 4 and an
	 * index of 32 or more, which the move handler screens out. A strip from 407dp right of
	 * boardLeft, between 115dp and 165dp below boardTop, returns 100.
	 */
	public int getCellAt(Point point) {
		if (point.x >= boardLeft && 
			point.x <= (float)((float)boardLeft + 390.0f*displayMetrics.density) && 
			point.y >= boardTop &&
			point.y <= (float)((float)boardTop + 200.0f*displayMetrics.density)) {
			return (int)((point.x - (float)(boardLeft))/(displayMetrics.density * 50.0f)) + (int)((point.y - (float)(boardTop))/(50.0f * displayMetrics.density)) * 8;
		}else if (point.x >= (float)((float)boardLeft + 407.0f*displayMetrics.density) && 
				point.x <= (float)((float)screenWidth - 7.0f*displayMetrics.density) && 
				point.y < (float)((float)boardTop + 165.0f*displayMetrics.density) && 
				point.y > (float)((float)boardTop + 115.0f*displayMetrics.density)) {
			return 100;//垃圾桶
		}
		return -1;
	}

	/**
	 * Highest wave number in flowPieces, or 0 when the list is empty or unnumbered.
	 */
	final int getMaxFlow() {
		int maxFlowValue = 0;
		for (int i = 0 ; i < flowPieces.size() ; i ++) {
			if (flowPieces.get(i).getiFlow() > maxFlowValue)
				maxFlowValue = flowPieces.get(i).getiFlow();
		}
		return maxFlowValue;
	}

	/**
	 * True when every piece in flowPieces is marked as flowed; this ends propagateWave's
	 * recursion.
	 */
	private boolean allFlowed() {
		for (int i = 0; i < flowPieces.size(); i ++) {
			if (!flowPieces.get(i).getbFlow()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Top-left corner of a cell, using column index % 8 and row index / 8 at 50dp each, so cell 9
	 * lies one cell right of and one cell below (boardLeft, boardTop); negative indices give (0,
	 * 0).
	 */
	public Point getCellPoint(int index) {
		Point point = null;
		if (index >= 0) {
			int cellx = (int)((float)boardLeft + (index % 8) * 50 * displayMetrics.density);
			int celly = (int)((float)boardTop + (index / 8) * 50 * displayMetrics.density);
			point = new Point(cellx, celly);
		} else {
			point = new Point(0, 0);
		}
		return point;
	}
	
	// Follows a pipe of the given type at start, entered from finish, through all of its outlets; -10 marks an end piece.
	public boolean canFlowTo(int pipeid, int start, int finish) {
		int[] next = null;
		boolean connects = false;
		// Each case checks the entry side and that every outlet stays on the grid: row below 3
		// before going down, above 0 before going up, column not 0 before going left, not 7 before
		// going right. A 503 at cell 9 entered from 8 passes down to 17. Openings: 501 top-bottom,
		// 502 left-right, 503 left-bottom, 504 left-top, 505 top-right, 506 right-bottom, 507
		// top-bottom-left, 508 top-left-right, 509 top-right-bottom, 510 left-right-bottom, 511
		// all four; 512 to 515 are end pieces accepting from top, right, bottom and left.
		switch (pipeid) {
		case 501:
			if (start - 8 == finish && (int)(start / 8) < 3) {
				next = new int[]{start + 8};
				connects = true;
			}
			else if (start + 8 == finish && (int)(start / 8) > 0) {
				next = new int[]{start - 8};
				connects = true;
			}
			break;
		case 502:
			if (start - 1 == finish && start % 8 != 7) {
				next = new int[]{start + 1};
				connects = true;
			}
			else if (start + 1 == finish && start % 8 != 0) {
				next = new int[]{start - 1};
				connects = true;
			}
			break;
		case 503:
			if (start - 1 == finish && (int)(start / 8) < 3) {
				next = new int[]{start + 8};
				connects = true;
			}
			else if (start + 8 == finish && start % 8 != 0) {
				next = new int[]{start - 1};
				connects = true;
			}
			break;
		case 504:
			if (start - 1 == finish && (int)(start / 8) > 0) {
				next = new int[]{start - 8};
				connects = true;
			}
			else if (start - 8 == finish && start % 8 != 0) {
				next = new int[]{start - 1};
				connects = true;
			}
			break;
		case 505:
			if (start - 8 == finish && start % 8 != 7) {
				next = new int[]{start + 1};
				connects = true;
			}
			else if (start + 1 == finish && (int)(start / 8) > 0) {
				next = new int[]{start - 8};
				connects = true;
			}
			break;
		case 506:
			if (start + 1 == finish && (int)(start / 8) < 3) {
				next = new int[]{start + 8};
				connects = true;
			}
			else if (start + 8 == finish && start % 8 != 7) {
				next = new int[]{start + 1};
				connects = true;
			}
			break;
		case 507:
			if (start - 8 == finish && (int)(start / 8) < 3 && start % 8 != 0) {
				next = new int[]{start + 8,start - 1};
				connects = true;
			}
			else if (start + 8 == finish && (int)(start / 8) > 0 && start % 8 != 0) {
				next = new int[]{start - 1,start - 8};
				connects = true;
			}
			else if (start - 1 == finish && (int)(start / 8) < 3 && (int)(start / 8) > 0) {
				next = new int[]{start - 8,start + 8};
				connects = true;
			}
			break;
		case 508:
			if (start - 8 == finish && start % 8 != 0 && start % 8 != 7) {
				next = new int[]{start + 1,start - 1};
				connects = true;
			}
			else if (start + 1 == finish && (int)(start / 8) > 0 && start % 8 != 0) {
				next = new int[]{start - 1,start - 8};
				connects = true;
			}
			else if (start - 1 == finish && (int)(start / 8) > 0 && start % 8 != 7) {
				next = new int[]{start - 8,start + 1};
				connects = true;
			}
			break;
		case 509:
			if (start - 8 == finish && (int)(start / 8) < 3 && start % 8 != 7) {
				next = new int[]{start + 1,start + 8};
				connects = true;
			}
			else if (start + 1 == finish && (int)(start / 8) < 3 && (int)(start / 8) > 0) {
				next = new int[]{start + 8,start - 8};
				connects = true;
			}
			else if (start + 8 == finish && (int)(start / 8) > 0 && start % 8 != 7) {
				next = new int[]{start - 8,start + 1};
				connects = true;
			}
			break;
		case 510:
			if (start + 1 == finish && (int)(start / 8) < 3 && start % 8 != 0) {
				next = new int[]{start + 8,start - 1};
				connects = true;
			}
			else if (start + 8 == finish && start % 8 != 0 && start % 8 != 7) {
				next = new int[]{start - 1,start + 1};
				connects = true;
			}
			else if (start - 1 == finish && (int)(start / 8) < 3 && start % 8 != 7) {
				next = new int[]{start + 1,start + 8};
				connects = true;
			}
			else if (start == 7 && finish == 6) {
				next = new int[]{start + 8};
				connects = true;
			}
			else if (start == 7 && finish == 15) {
				next = new int[]{start - 1,};
				connects = true;
			}
			break;
		case 511:
			if (start - 8 == finish && (int)(start / 8) < 3 && start % 8 != 0 && start % 8 != 7) {
				next = new int[]{start + 1,start + 8,start - 1};
				connects = true;
			}
			else if (start + 1 == finish && (int)(start / 8) < 3 && (int)(start / 8) > 0 && start % 8 != 0) {
				next = new int[]{start + 8,start - 1,start - 8};
				connects = true;
			}
			else if (start + 8 == finish && (int)(start / 8) > 0 && start % 8 != 0 && start % 8 != 7) {
				next = new int[]{start - 1,start - 8,start + 1};
				connects = true;
			}
			else if (start - 1 == finish && (int)(start / 8) < 3 && (int)(start / 8) > 0 && start % 8 != 7) {
				next = new int[]{start - 8,start + 1,start + 8};
				connects = true;
			}
			break;
		case 512:
			if (start - 8 == finish) {
				next = new int[]{-10};
				connects = true;
			}
			break;
		case 513:
			if (start + 1 == finish) {
				next = new int[]{-10};
				connects = true;
			}
			break;
		case 514:
			if (start + 8 == finish) {
				next = new int[]{-10};
				connects = true;
			}
			break;
		case 515:
			if (start - 1 == finish) {
				next = new int[]{-10};
				connects = true;
			}
			break;
		default:
			break;
		}
		// connects is reset to true here, so the result depends on next: an entry that matches no
		// case leaves next null and returns false, and a match succeeds only if every outlet's
		// tryConnect does. An end piece returns true at once.
		connects = true;
		if (next != null) {
			for (int i = 0, cnt = next.length; i < cnt; i++) {
				int nextId = next[i];
				if (nextId == -10)
					return true;
				// All outlets are tried even after one fails, so every reachable piece is still
				// marked and added to flowPieces.
				if (!tryConnect(nextId, start)) {
					connects = false;
				}
			}
		}
		return (connects && (next != null)) ? true : false;
	}

	/**
	 * Receives the numbered messages sent throughout this class; Scene5MessageHandler decides what
	 * each one does.
	 */
	public Handler handler = new Scene5MessageHandler(this);
	
	/**
	 * A modal quit prompt: touching outside or pressing back does not dismiss it, so one of the
	 * two buttons must be chosen.
	 */
	private void showExitDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.quit_alert)
						.setMessage(R.string.quit_info)
						.setPositiveButton(R.string.quit_yes, new Scene5ExitToMenuListener(this))
						.setNegativeButton(R.string.quit_no, new Scene5DismissListener(this))
						.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * One listener instance serves all five toolbar buttons.
	 */
	View.OnClickListener buttonClickListener = new Scene5ClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any exception during setup sends the player to MainActivity and closes this screen.
		try{
		screenWidth = (float)this.getWindowManager().getDefaultDisplay().getWidth();
		app = ((PlumberApp) this.getApplication());
		prefs = getSharedPreferences("score", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		bitmapCache = new HashMap();
		levelLoaded = true;
		levelFailed = false;
		active = true;
		focusLost = false;
		elapsedTime = 0;
		displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		// Centres a 400dp by 200dp grid: at 1280 by 720 pixels and density 2, boardLeft = (1280 -
		// 800) / 2 = 240 and boardTop = (720 - 400) / 2 = 160.
		boardLeft = (int)((float)(displayMetrics.widthPixels - 400 * displayMetrics.density) / 2.0f);
		boardTop = (int)((float)(displayMetrics.heightPixels - 200 * displayMetrics.density) / 2.0f);
		app.level = ((PlumberApp) getApplicationContext()).getLevel(); 
		root = (RelativeLayout)findViewById(R.id.levelplay);
		trayPieces = new ArrayList();
		draggedPieces = new ArrayList();
		placedPieces = new ArrayList();
		flowPieces = new ArrayList();
		pendingFlow = new ArrayList();
		newlyFlowed = new ArrayList();
		extraViews = new ArrayList();
		random = new Random();
		ready = true;
		touchEnabled = true;
		this.setContentView(R.layout.scene5);
		board = (RelativeLayout) findViewById(R.id.board);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		cloudLeft = (ImageView) findViewById(R.id.cloud_left);
		cloudRight = (ImageView) findViewById(R.id.cloud_right);
		loadingView = (ImageView) findViewById(R.id.statistics);
		backButton = (ImageButton) findViewById(R.id.button_back);
		soundButton = (ImageButton) findViewById(R.id.button_sound_set);
		hintButton = (ImageButton) findViewById(R.id.button_hint);
		toolButton = (ImageButton) findViewById(R.id.button_tool);
		pauseButton = (ImageButton) findViewById(R.id.button_pause);
		overlay = (RelativeLayout) findViewById(R.id.board_layer);
		dragTarget = (ImageView) findViewById(R.id.drag_target);
		flowArrow = (ImageView) findViewById(R.id.arrow);
		backButton.setOnClickListener(buttonClickListener);
		soundButton.setOnClickListener(buttonClickListener);
		hintButton.setOnClickListener(buttonClickListener);
		toolButton.setOnClickListener(buttonClickListener);
		pauseButton.setOnClickListener(buttonClickListener);
		levelBackground = (ImageView) findViewById(R.id.background);
		levelBackground.setBackgroundResource(getDrawableResId("img_bizhi",app.scene));
		digitMid = (ImageView) findViewById(R.id.text_hundred);
		digitLow = (ImageView) findViewById(R.id.text_ten);
		digitHigh = (ImageView) findViewById(R.id.text_unit);
		toolLeft = (ImageView) findViewById(R.id.button_tool_num);
		// The tool counters show "img_daojuN" for the remaining clear and boom counts.
		toolLeft.setBackgroundResource(getDrawableResId("img_daoju",app.getClearCount()));
		toolRight = (ImageView) findViewById(R.id.button_tool_num_right);
		toolRight.setBackgroundResource(getDrawableResId("img_daoju",app.getBoomCount()));
		if (SoundManager.isSoundEnabled()) {
			soundButton.setImageResource(R.drawable.button_sound_on_img);
		}else {
			soundButton.setImageResource(R.drawable.button_sound_off_img);
		}
		animateClouds();
		// loadLevel needs the views found above and the board origin, so it runs after them;
		// overlays are then added for levels 1, 6 and 2.
		loadLevel();
		if (app.level == 1) {
			canPlace = false;
			overlay.addView(new LevelOverlayView(this, displayMetrics, app.level));
			tutorialMode = true;
		}else if (app.level == 6) {
			overlay.addView(new LevelOverlayView(this, displayMetrics, app.level));
		}else if (app.level == 2) {
			overlay.addView(new LevelOverlayView(this, displayMetrics, app.level));
		}
		timerThread = new SizeWatcherThread(this);
		timerThread.start();
		canDiscard = true;
		pendingAction = 0;
		handler.sendEmptyMessageDelayed(100, 100);
		}catch(Exception e){
			e.printStackTrace();
			startActivity(new Intent(this,MainActivity.class));
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the thread and the deferred runnable before teardown, then recycles each cached
		// bitmap that is not already recycled and drops the cache, so nothing may use bitmapCache
		// afterwards.
		if (timerThread != null) timerThread.interrupt();
		handler.removeCallbacks(deferredTask);
		touchEnabled = false;
		active = false;
		SoundManager.pauseMusic();
		if (bitmapCache != null) {
			Set cachedImages = bitmapCache.keySet();
			String key;
			Bitmap curImage;
			for (Iterator it = cachedImages.iterator(); it.hasNext(); ) {
				key = (String) it.next();
				curImage = (Bitmap) bitmapCache.get(key);
				if (curImage != null && !curImage.isRecycled()) {
					curImage.recycle();
				}
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		clearBoard();
		levelLoaded = true;
		super.onDestroy();
		System.gc();
	}

	Runnable deferredTask = new ItemLayoutUpdater(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the quit dialog, and dialogState 10009 makes onPause skip the pause message
		// while the dialog shows; not passing the key to the superclass keeps the default back
		// handling out of the way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.dialogState = 10009;
			showExitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unless the quit dialog is up, a showing pause dialog is cancelled and DLG_MSG_PAUSE is
		// sent; the message goes out whether or not such a dialog was showing.
		if (app.dialogState == 10009) {
			return;
		}
		if(pauseDialog != null && pauseDialog.isShowing()) {
			pauseDialog.cancel();
			pauseDialog = null;
			handler.sendEmptyMessage(DLG_MSG_PAUSE);
		} else {
			handler.sendEmptyMessage(DLG_MSG_PAUSE);
		}
	}
	
	@Override
	protected void onResume() {
		// Counters are refreshed only when above zero, so a count that reached zero keeps the
		// image the tap handler last set.
		if (app.getBoomCount() > 0) {
			toolRight.setBackgroundResource(getDrawableResId("img_daoju",app.getBoomCount()));
		}
		if (app.getClearCount() > 0) {
			toolLeft.setBackgroundResource(getDrawableResId("img_daoju",app.getClearCount()));
		}
		super.onResume();
		// For pendingAction 1, play moves to the menu when the level is 100, or when it is below
		// getScene5Level and no string resource exists for the next level. Otherwise touch and
		// drag state is reset and the level advances only while below getScene5Level, so at that
		// limit the same level reloads. Value 2 goes to the menu and 3 restarts the current level;
		// each path resets pendingAction to 0.
		switch(pendingAction) {
			case 0:
				break;
			case 1:
				if (app.level == 100 || (app.level < app.getScene5Level() && getResources().getIdentifier("scene5_level" + (app.level + 1), "string", getPackageName()) == 0)) {
					startActivity(new Intent(this,MenuActivity.class));
					pendingAction = 0;
					this.finish();
				}else {
					overlay.removeAllViews();
					touchCell = -1;
					touchSlot = -1;
					dragIndex = -1;
					elapsedTime = 0;
					combo = 0;
					dragging = false;
					finished = false;
					levelLoaded = true;
					levelFailed = false;
					if (app.level < app.getScene5Level()) {
						app.level = app.level + 1;
					}
					app.setLevel(app.level);
					if (app.level == 6 || app.level == 2) {
						overlay.addView(new LevelOverlayView(this, displayMetrics, app.level));
					}
					clearBoard();
					loadLevel();
					canDiscard = true;
					handler.sendEmptyMessage(100);
					pendingAction = 0;
				}
				break;
			case 2:
				Intent intent = new Intent(this, MenuActivity.class);
				startActivity(intent); 
				pendingAction = 0;
				finish();
				break;
			case 3:
				overlay.removeAllViews();
				touchCell = -1;
				touchSlot = -1;
				dragIndex = -1;
				elapsedTime = 0;
				combo = 0;
				dragging = false;
				finished = false;
				levelLoaded = true;
				levelFailed = false;
				app.setLevel(app.level);
				if (app.level == 6 || app.level == 2 || app.level == 1) {
					overlay.addView(new LevelOverlayView(this, displayMetrics, app.level));
				}
				clearBoard();
				loadLevel();
				canDiscard = true;
				handler.sendEmptyMessage(100);
				pendingAction = 0;
				break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Down picks a board cell or a tray slot, move drags the floating copy, and up drops it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both are computed on every press; the board branch takes priority, and a drag
			// continues only while touchSlot is at least 0.
			touchCell = getCellAt(new Point((int)x, (int)y));
			touchSlot = getSlotAt(new Point((int)x, (int)y));
			int index = 0;
			if (touchCell > -1 && !finished) {
				// Each corner point maps back to its own cell, so this loop matches only when
				// touchCell is 0 to 31, excluding the discard zone (100) and the row-4 edge.
				for (int i = 0 ; i < cellCenters.length ; i ++) {
					int cx = cellCenters[i].x;
					int cy = cellCenters[i].y;
					int id = getCellAt(new Point(cx, cy));
					if (touchCell == id) {
						if (requiredCells != null) {
							// Cells listed in requiredCells are fixed; a tap does not change them.
							if (!isRequired(touchCell)) {
								for(int m = 0; m < placedPieces.size(); m++) {
									if (placedPieces.get(m).getid() == touchCell) {
										index = m;
										// In the level 1 tutorial, the first tap while drags are
										// blocked re-enables them and removes the spark that
										// showSpark started.
										if (app.level == 1 && tutorialMode) {
											if (!canPlace) {
												canPlace = true; 
												touchEnabled = true;
												sparkAnimation.stop();
												board.removeView(sparkView);
											}
										}
										// While the tool button is visible, one tap deletes this
										// piece, hides the button and lowers the boom count;
										// otherwise the tap plays a click and calls advanceType on
										// the piece.
										if (toolButton.getVisibility() == View.VISIBLE) {
											if (app.getBoomCount() > 0) {
												toolButton.setVisibility(View.GONE);
												AnimatedPipeTile removePipe = placedPieces.get(index);
												placedPieces.remove(removePipe);
												board.removeView(removePipe);
												app.setBoomCount(app.getBoomCount()-1);
												toolRight.setBackgroundResource(getDrawableResId("img_daoju",app.getBoomCount()));
											}else {
												Toast.makeText(this, "Tools Used Up !!!", Toast.LENGTH_LONG).show();
											}
										}else {
											SoundManager.playSound(R.raw.click);
											placedPieces.get(index).advanceType();
										}
										// Any change invalidates the previous check, so marks are
										// cleared and flowPieces is reseeded before checkSolved.
										for(int n = 0; n < placedPieces.size(); n++) {
											placedPieces.get(n).setbCheck(false);
										}
										flowPieces.clear();
										flowPieces.add(placedPieces.get(indexOfId(-2)));
										flowPieces.add(placedPieces.get(indexOfId(-1)));
										if (checkSolved()) {
											onLevelSolved();
										}
									}
								}
							}
						}else {
							// The same handling for levels without required cells, minus the level
							// 1 tutorial step.
							for(int m = 0; m < placedPieces.size(); m++) {
								if (placedPieces.get(m).getid() == touchCell) {
									index = m;
									if (toolButton.getVisibility() == View.VISIBLE) {
										if (app.getBoomCount() > 0) {
											toolButton.setVisibility(View.GONE);
											AnimatedPipeTile removePipe = placedPieces.get(index);
											placedPieces.remove(removePipe);
											board.removeView(removePipe);
											app.setBoomCount(app.getBoomCount()-1);
											toolRight.setBackgroundResource(getDrawableResId("img_daoju",app.getBoomCount()));
										}else {
											Toast.makeText(this, "Tools Used Up !!!", Toast.LENGTH_LONG).show();
										}
									}else {
										SoundManager.playSound(R.raw.click);
										placedPieces.get(index).advanceType();
									}
									for(int n = 0; n < placedPieces.size(); n++) {
										placedPieces.get(n).setbCheck(false);
									}
									flowPieces.clear();
									flowPieces.add(placedPieces.get(indexOfId(-2)));
									flowPieces.add(placedPieces.get(indexOfId(-1)));
									if (checkSolved()) {
										onLevelSolved();
									}
								}
							}
						}
					}
				}
			}else if (touchSlot > -1 && !finished) {
				// The tray piece under the touched slot is found by passing its centre, its
				// top-left plus 25dp, through getSlotAt.
				for (int j = 0; j < trayPieces.size(); j ++){
					int xj = (int)(trayPieces.get(j).getLeft() + (float)(25.0f * displayMetrics.density));
					int yj = (int)(trayPieces.get(j).getTop() + (float)(25.0f * displayMetrics.density));
					int sl = getSlotAt(new Point(xj,yj));
					if (touchSlot == sl) {
						// Touching the tray hides the overlay; levels 1 and 2 also stop and hide
						// the arrow.
						if (app.level == 1 || app.level == 2) {
							overlay.setVisibility(View.GONE);
							overlay.removeAllViews();
							flowArrow.clearAnimation();
							flowArrow.setVisibility(View.GONE);
						}
						if (app.level == 6) {
							overlay.setVisibility(View.GONE);
						}
						if (app.level == 1) {
							if (canPlace) {
								AnimatedPipeTile newPipe = new AnimatedPipeTile(this);
								newPipe.setMinimumHeight((int)((float)displayMetrics.density * 50.0f));
								newPipe.setMinimumWidth((int)((float)displayMetrics.density * 50.0f));
								newPipe.setType(trayPieces.get(j).getType());
								// Adding 1000 to the tray piece's type marks it as taken while the
								// copy is dragged; each drop that sends the piece back subtracts
								// it again and refreshes the bitmap.
								trayPieces.get(j).setType(trayPieces.get(j).getType() + 1000);
								Bitmap img= trayPieces.get(j).getBitmap();
								trayPieces.get(j).setImageBitmap(img);
								dragIndex = trayPieces.get(j).getid();
								newPipe.setImageBitmap(trayPieces.get(j).getBackgroundBitmap());
								RelativeLayout.LayoutParams newparams = new RelativeLayout.LayoutParams((int)((float)displayMetrics.density * 50.0f),(int)((float)displayMetrics.density * 50.0f));
								// The copy starts at the tray piece's left edge, 25dp higher.
								newparams.setMargins(trayPieces.get(j).getLeft(), (int)(trayPieces.get(j).getTop() - (float)(25.0f * displayMetrics.density)), -(int)((float)displayMetrics.density * 50.0f), -(int)((float)displayMetrics.density * 50.0f));
								board.addView(newPipe,newparams);
								draggedPieces.add(newPipe);
								dragging = true;
							}
						}else {
							AnimatedPipeTile newPipe = new AnimatedPipeTile(this);
							newPipe.setMinimumHeight((int)((float)displayMetrics.density * 50.0f));
							newPipe.setMinimumWidth((int)((float)displayMetrics.density * 50.0f));
							newPipe.setType(trayPieces.get(j).getType());
							trayPieces.get(j).setType(trayPieces.get(j).getType() + 1000);
							Bitmap img= trayPieces.get(j).getBitmap();
							trayPieces.get(j).setImageBitmap(img);
							dragIndex = trayPieces.get(j).getid();
							newPipe.setImageBitmap(trayPieces.get(j).getBackgroundBitmap());
							RelativeLayout.LayoutParams newparams = new RelativeLayout.LayoutParams((int)((float)displayMetrics.density * 50.0f),(int)((float)displayMetrics.density * 50.0f));
							newparams.setMargins(trayPieces.get(j).getLeft(), (int)(trayPieces.get(j).getTop() - (float)(25.0f * displayMetrics.density)), -(int)((float)displayMetrics.density * 50.0f), -(int)((float)displayMetrics.density * 50.0f));
							board.addView(newPipe,newparams);
							draggedPieces.add(newPipe);
							dragging = true;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchSlot > -1 && dragging) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((AnimatedPipeTile)draggedPieces.get(0)).getLayoutParams();
				// getLeft and leftMargin normally agree, so the new margin comes to about x minus
				// half the width, centring the copy under the finger: x 300 with width 100 gives
				// 250.
				int left = (int)(x - ((AnimatedPipeTile)draggedPieces.get(0)).getLeft() - ((AnimatedPipeTile)draggedPieces.get(0)).getWidth()/2 + (float)params.leftMargin);
				int top = (int)(y - ((AnimatedPipeTile)draggedPieces.get(0)).getTop() - ((AnimatedPipeTile)draggedPieces.get(0)).getHeight()/2 + (float)params.topMargin);
				params.setMargins(left, top, -params.width, -params.height);
				((AnimatedPipeTile)draggedPieces.get(0)).setLayoutParams(params);
				// getLeft and getTop still report the last layout pass, so the highlighted cell
				// follows that position.
				int curx = (int)(((AnimatedPipeTile)draggedPieces.get(0)).getLeft() + (float)(25.0f * displayMetrics.density));
				int cury = (int)(((AnimatedPipeTile)draggedPieces.get(0)).getTop() + (float)(25.0f * displayMetrics.density));
				int id = getCellAt(new Point(curx, cury));
				// Points off the board and the discard zone (100) hide the target highlight.
				if (id == -1 || id >= 32) {
					dragTarget.setVisibility(View.INVISIBLE);
					break;
				}
				dragTarget.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams src = (RelativeLayout.LayoutParams) dragTarget.getLayoutParams();
				src.setMargins(cellCenters[id].x, cellCenters[id].y, -params.width, -params.height);
				dragTarget.setLayoutParams(src);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchSlot > -1 && dragging) {
				// The drop cell is taken from the copy's centre.
				int cx = (int)(((AnimatedPipeTile)draggedPieces.get(0)).getLeft() + ((AnimatedPipeTile)draggedPieces.get(0)).getWidth()/2);
				int cy = (int)(((AnimatedPipeTile)draggedPieces.get(0)).getTop() + ((AnimatedPipeTile)draggedPieces.get(0)).getHeight()/2);
				int id = getCellAt(new Point(cx, cy));
				if (id > -1 && id != 100) {
					// Level 1 accepts only a 509 at cell 11 or a 512 at cell 19; in tutorial mode
					// the 509 drop starts the spark and blocks drags until the next tap on a
					// placed piece.
					if (app.level == 1) {
						if (id == 11 && ((AnimatedPipeTile)draggedPieces.get(0)).getType() == 509) {
							if (app.level == 1 && tutorialMode) {
								canPlace = false;
								if (((AnimatedPipeTile)draggedPieces.get(0)).getType() != 512) {
									showSpark();
								}
							}
							placePiece(id);
							if (checkSolved()) {
								onLevelSolved();
							}
						}else if (id == 19 && ((AnimatedPipeTile)draggedPieces.get(0)).getType() == 512) {
							placePiece(id);
							if (checkSolved()) {
								onLevelSolved();
							}
						}else {//fanhuichushi
							// Sending the piece back undoes the +1000 mark and removes the copy.
							trayPieces.get(dragIndex).setType(trayPieces.get(dragIndex).getType() - 1000);
							Bitmap img= trayPieces.get(dragIndex).getBitmap();
							trayPieces.get(dragIndex).setImageBitmap(img);
							board.removeView((View)draggedPieces.get(0));
						}
					}else {
						// Only one corner matches id, so at most one piece is placed; an occupied
						// cell sends the piece back.
						for (int i = 0 ; i < cellCenters.length ; i ++) {
							int cx1 = cellCenters[i].x;
							int cy1 = cellCenters[i].y;
							int id1 = getCellAt(new Point(cx1, cy1));
							if (id == id1) {
								if (placedPieces.size() != 0) {
									boolean isPlaced = false;
									for(int m = 0; m < placedPieces.size(); m++) {
										if (placedPieces.get(m).getid() == id){
											isPlaced = true;
										}
									}
									if (isPlaced) {//fanhuichushi
										trayPieces.get(dragIndex).setType(trayPieces.get(dragIndex).getType() - 1000);
										Bitmap img= trayPieces.get(dragIndex).getBitmap();
										trayPieces.get(dragIndex).setImageBitmap(img);
										board.removeView((View)draggedPieces.get(0));
										continue;
									}else {
										placePiece(id);
										if (checkSolved()) {
											onLevelSolved();
										}
										continue;
									}
								}
								// Reached only while the board holds no placed pieces at all.
								if (app.level == 1 && tutorialMode) {
									canPlace = false;
									if (((AnimatedPipeTile)draggedPieces.get(0)).getType() != 512) {
										showSpark();
									}
								}
								placePiece(id);
								if (checkSolved()) {
									onLevelSolved();
								}
							}
						}
					}
				}else if (id == 100) {
					// Discarding hides the copy and the tray piece, closes the id gap and sends
					// message 101; with canDiscard false the piece goes back to the tray.
					if (canDiscard) {
						((AnimatedPipeTile)draggedPieces.get(0)).setVisibility(View.GONE);
						trayPieces.get(dragIndex).setVisibility(View.GONE);
						shiftIds(dragIndex);
						trayPieces.remove(dragIndex);
						handler.sendEmptyMessage(101);
					}else {//fanhuichushi
						trayPieces.get(dragIndex).setType(trayPieces.get(dragIndex).getType() - 1000);
						Bitmap img= trayPieces.get(dragIndex).getBitmap();
						trayPieces.get(dragIndex).setImageBitmap(img);
						board.removeView((View)draggedPieces.get(0));
					}
				}else {//fanhuichushi
					trayPieces.get(dragIndex).setType(trayPieces.get(dragIndex).getType() - 1000);
					Bitmap img= trayPieces.get(dragIndex).getBitmap();
					trayPieces.get(dragIndex).setImageBitmap(img);
					board.removeView((View)draggedPieces.get(0));
				}
				// Every drop ends by clearing the drag state, so the next ACTION_DOWN starts
				// fresh.
				dragTarget.setVisibility(View.INVISIBLE);
				draggedPieces.clear();
				dragIndex = -1;
				dragging = false;
			}
			break;
		}
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus re-enables touch unless the level is finished; in level 1, touch stays
		// off while the first tray piece's left edge is above 0 and no further right than the
		// screen centre minus 50dp.
		if (hasFocus) {
			if(!finished) {
				touchEnabled = true;
			}else {
				touchEnabled = false;
			}
			if (app.level == 1 && trayPieces.size() > 0) {
				if ((trayPieces.get(0).getLeft() <= displayMetrics.widthPixels / 2 - (float)((float)50.0f*displayMetrics.density)) && trayPieces.get(0).getLeft() > 0) {
					touchEnabled = false;
				} else {
					touchEnabled = true;
				}
			}
			focusLost = false;
			// Messages 103 and 105 are sent again on return when the progress bar is partway (1 to
			// 9) and when under 120 seconds have elapsed, respectively.
			if((progressBar.getProgress() < 10) && (progressBar.getProgress() > 0)) {
				handler.sendEmptyMessage(103);
			}
			if(elapsedTime < 120) {
				handler.sendEmptyMessage(105);
			}
		}
		else {
			// Losing focus blocks touch until focus returns.
			focusLost = true;
			touchEnabled = false;
		}
	}
}
