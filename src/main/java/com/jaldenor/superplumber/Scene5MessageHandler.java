/*
 * Runs the pipe scene's game loop on the UI thread: each message code picks one action that reads
 * and changes the shared GameActivityScene5 state, such as dealing tray tiles, laying out start,
 * goal and obstacle cells, switching the machine animation, stepping the water-flow animation,
 * counting down the timer, scoring a finished level and handling the pause menu. Timed behaviour
 * comes from messages that resend themselves through the activity's handler with a delay: 102
 * every 130 ms, 103 every second and 105 every second. One message also schedules another: 101
 * sends 100 after 4 s. The tile lists trayPieces, placedPieces, extraViews and flowPieces are only
 * appended to here, and tray tile ids are taken from the current trayPieces size.
 */
package com.jaldenor.superplumber;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.tile.AnimatedPipeTile;

import java.util.ArrayList;

/**
 * Dispatches on message.what and acts directly on the fields of the scene it was built with, so
 * every branch runs on the thread that owns this Handler.
 */
class Scene5MessageHandler
extends Handler {
	/**
	 * The scene whose views, counters and flags every branch reads and changes.
	 */
	final GameActivityScene5 activity;

	Scene5MessageHandler(GameActivityScene5 scene) {	
		activity = scene;
	}

	@Override
	public void handleMessage(Message message) {
		// Tool refill: arg1 selects which count gains 5, and that tool's background is picked from
		// the new count. For example, a boom count of 2 becomes 7 and the right tool shows
		// getDrawableResId("img_daoju", 7). Any other arg1 does nothing.
		if (message.what == 100001) {
			switch (message.arg1) {
			case 16005:
				activity.app.setBoomCount(5 + activity.app.getBoomCount());
				activity.toolRight.setBackgroundResource(activity.getDrawableResId("img_daoju", activity.app.getBoomCount()));
				return;
			case 16006:
				activity.app.setClearCount(5 + activity.app.getClearCount());
				activity.toolLeft.setBackgroundResource(activity.getDrawableResId("img_daoju", activity.app.getClearCount()));	
				return;
			}
		} else if (message.what == 1) {
			// Deals one new tray tile, but only while the window has focus and touch input is
			// allowed.
			if (!activity.focusLost && activity.touchEnabled) {
				AnimatedPipeTile tile = new AnimatedPipeTile(activity);
				tile.setMinimumHeight((int)(50.0f * activity.displayMetrics.density));
				tile.setMinimumWidth((int)(50.0f * activity.displayMetrics.density));
				if (activity.app.level == 1 && activity.tutorialMode) {
					if (activity.moveCount == 1) {
						tile.setType(509);
					} else {
						// The tutorial scripts its first two tiles (509, then 512). After that,
						// nextInt(15) gives 0..14, so the type falls in 501..515.
						int nextType = activity.moveCount == 2 ? 512 : 500 + activity.random.nextInt(15) + 1;
						tile.setType(nextType);
					}
				} else if (activity.app.level == 2) {
					if (activity.moveCount == 1) {
						tile.setType(511);
					} else {
						int nextType = activity.moveCount == 2 ? 502 : 500 + activity.random.nextInt(15) + 1;
						tile.setType(nextType);
					}
				} else {
					int randomType = 500 + activity.random.nextInt(15) + 1;
					tile.setType(randomType);
				}
				Bitmap bitmap = tile.getBitmap();
				tile.setImageBitmap(bitmap);
				tile.setBackgroundBitmap(bitmap);
				// The id is the tray size before the add, so tiles are numbered 0, 1, 2 in the
				// order they are dealt.
				tile.setid(activity.trayPieces.size());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(50.0f * activity.displayMetrics.density),
						(int)(50.0f * activity.displayMetrics.density));
				// Places the tile 410 dp right and 210 dp down from the board origin. The negative
				// right and bottom margins are each one tile size, 50 dp scaled by density.
				layoutParams.setMargins((int)(activity.boardLeft + 410.0f * activity.displayMetrics.density), 
						(int)(activity.boardTop + 210.0f * activity.displayMetrics.density), -(int)(50.0f * activity.displayMetrics.density),
						-(int)(50.0f * activity.displayMetrics.density));
				// In the level 1 tutorial, a tile is built but never added to the board or tray
				// once moveCount reaches 3.
				if (activity.app.level == 1 && activity.tutorialMode) {
					if (activity.moveCount < 3) {
						activity.board.addView(tile, layoutParams);
						activity.trayPieces.add(tile);
					}
				} else {
					activity.board.addView(tile, layoutParams);
					activity.trayPieces.add(tile);
				}

				// Clearing ready right after posting means deferredTask is posted once for each
				// time ready is set.
				if (activity.ready) {
					activity.handler.post(activity.deferredTask);
					activity.ready = false;
				}
			}
		} else 


			if (message.what == 2) {
				// Builds the two fixed start pipes to the left of the board. For source 1 the id
				// is -2 and x is boardLeft - 100 dp; for source 2 the id is -1 and x is boardLeft
				// - 50 dp. Both sit on row startSlot.
				for (int source = 1; source <= 2; ++source) {
					AnimatedPipeTile tile = new AnimatedPipeTile(activity);

					int type = 502;
					AnimatedPipeTile typeTwo = new AnimatedPipeTile(activity);

					tile.setMinimumHeight((int)(50.0f * activity.displayMetrics.density));
					tile.setMinimumWidth((int)(50.0f * activity.displayMetrics.density));

					tile.setType(type);
					Bitmap bitmap = tile.getBitmap();
					tile.setImageBitmap(bitmap);
					tile.setBackgroundBitmap(bitmap);

					// The overlay uses the base type plus 1000, here 1502. It shares the base
					// tile's layout params, so it is drawn over the same cell.
					typeTwo.setType(type + 1000);
					typeTwo.setImageBitmap(typeTwo.getBitmap());

					tile.setid(source - 3);
					
					final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(50.0f * activity.displayMetrics.density),
																									  (int)(50.0f * activity.displayMetrics.density));
					
					layoutParams.setMargins((int)(activity.boardLeft - (3-source)*50*activity.displayMetrics.density), (int)(activity.boardTop +  activity.startSlot*50*activity.displayMetrics.density), -(int)(50.0f * activity.displayMetrics.density), -(int)(50.0f * activity.displayMetrics.density));

					activity.board.addView(tile, layoutParams);
					activity.board.addView(typeTwo, layoutParams);

					activity.placedPieces.add(tile);
					
					activity.extraViews.add(typeTwo);

					// Links the start pipes into the flow chain: iFlow is source - 1 (0, then 1)
					// and iBeforeid is source - 4. So tile -1 points back to tile -2, and tile -2
					// points to -3.
					activity.placedPieces.get(activity.indexOfId(source - 3)).setiFlow(-(1 - source));
					activity.placedPieces.get(activity.indexOfId(source - 3)).setiBeforeid(source - 4);
					activity.placedPieces.get(activity.indexOfId(source - 3)).setbFlow(true);
					activity.flowPieces.add(activity.placedPieces.get(activity.indexOfId(source - 3)));
				}
				// The two pipes at boardLeft + 400 dp and 450 dp are added only when both the 502
				// and 1502 bitmaps are already cached. They get ids 32 and 33. Their top margin is
				// boardTop used as is, without the dp offset the other rows add.
				if(activity.bitmapCache.containsKey("1502") && activity.bitmapCache.containsKey("502"))
				{
					final Bitmap flowEmptyBitmap = (Bitmap) activity.bitmapCache.get("502");
					final Bitmap flowBitmap = (Bitmap) activity.bitmapCache.get("1502");
					for(int i=0;i<2;i++)
					{
						final AnimatedPipeTile emptyFlowTile = new AnimatedPipeTile(activity);
						final AnimatedPipeTile flowTile = new AnimatedPipeTile(activity);
						emptyFlowTile.setMinimumHeight((int)(50.0f * activity.displayMetrics.density));
						emptyFlowTile.setMinimumWidth((int)(50.0f * activity.displayMetrics.density));
						emptyFlowTile.setImageBitmap(flowEmptyBitmap);
						emptyFlowTile.setType(502);
						
						flowTile.setImageBitmap(flowBitmap);
						
						emptyFlowTile.setBackgroundBitmap(flowEmptyBitmap);
						
						emptyFlowTile.setid(32+i);
						emptyFlowTile.setbFlow(true);
						final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(50.0f * activity.displayMetrics.density),
								  (int)(50.0f * activity.displayMetrics.density));
						layoutParams.setMargins((int)(activity.boardLeft + 400.0f * activity.displayMetrics.density + i*50*activity.displayMetrics.density),
								 activity.boardTop, 
								-(int)(50.0f * activity.displayMetrics.density), -(int)(50.0f * activity.displayMetrics.density)
								); 
						activity.board.addView(emptyFlowTile,layoutParams);
						activity.board.addView(flowTile, layoutParams);
						
						activity.placedPieces.add(emptyFlowTile);
						activity.extraViews.add(flowTile);
					}
				}
				// Each required cell is drawn at its cellCenters position and uses its own id.
				// requiredFlags is read with the same index, so it must be at least as long as
				// requiredCells.
				if ((activity.requiredCells != null)) {
					for (int index = 0, length = activity.requiredCells.length; index < length; ++index) {
						// Flag 11 marks an obstacle, which has a fixed drawable and no overlay.
						// Any other flag is a pipe type, drawn together with its +1000 overlay.
						if(activity.requiredFlags[index] != 11)
						{
							AnimatedPipeTile tile = new AnimatedPipeTile(activity);
							AnimatedPipeTile typeTwo = new AnimatedPipeTile(activity);
	
	
							tile.setMinimumHeight((int)(50.0f * activity.displayMetrics.density));
							tile.setMinimumWidth((int)(50.0f * activity.displayMetrics.density));
	
							tile.setType(activity.requiredFlags[index]);
							tile.setImageBitmap(tile.getBitmap());
	
							typeTwo.setType(activity.requiredFlags[index] + 1000);
							typeTwo.setImageBitmap(typeTwo.getBitmap());
	
							tile.setid(activity.requiredCells[index]);
	
							int size = 50;
	
							final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(size * activity.displayMetrics.density),
																											 (int)(size * activity.displayMetrics.density));
	
							layoutParams.setMargins(activity.cellCenters[activity.requiredCells[index]].x, activity.cellCenters[activity.requiredCells[index]].y, -(int)(50.0f * activity.displayMetrics.density), -(int)(50.0f * activity.displayMetrics.density));
							 
							activity.board.addView(tile, layoutParams);
							activity.board.addView(typeTwo, layoutParams);
	
							activity.placedPieces.add(tile);
							activity.extraViews.add(typeTwo);
						}
						else
						{
							AnimatedPipeTile tile = new AnimatedPipeTile(activity);
							tile.setBackgroundResource(R.drawable.obstacle_01);
							tile.setid(activity.requiredCells[index]);

							int size = 50;

							final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(size * activity.displayMetrics.density),
																											(int)(size * activity.displayMetrics.density));

							layoutParams.setMargins(activity.cellCenters[activity.requiredCells[index]].x, activity.cellCenters[activity.requiredCells[index]].y, -(int)(50.0f * activity.displayMetrics.density), -(int)(50.0f * activity.displayMetrics.density));
							 
							activity.board.addView(tile, layoutParams);

							activity.placedPieces.add(tile);
						}
					}
				}
			} else if (message.what == 100) {
				// Idle state: discarding is allowed again and the waiting loop animation plays.
				activity.canDiscard = true;
				activity.loadingView.setBackgroundResource(R.anim.jiqi_wait);
				activity.idleAnimation = (AnimationDrawable)activity.loadingView.getBackground();
				activity.idleAnimation.start();
			} else if (message.what == 101) {
				// Processing state: discarding is blocked while the process animation runs.
				// Message 100 restores idle after 4000 ms.
				activity.canDiscard = false;
				activity.loadingView.setBackgroundResource(R.anim.jiqi_process);
				activity.winAnimation = (AnimationDrawable)activity.loadingView.getBackground();
				activity.winAnimation.start();
				activity.handler.sendEmptyMessageDelayed(100, 4000L);
			} else if (message.what == 102) {
				// Flow animation step. It needs focus, an active scene and more than three flow
				// pieces. Each pass plays the pieces for the current combo value, then raises
				// combo and runs again 130 ms later, until combo passes getMaxFlow().
				if (!activity.focusLost && activity.active && activity.flowPieces.size() > 3) {
					activity.flowPieces.get(3).setiBeforeid(-1);
					ArrayList<AnimatedPipeTile> list = new ArrayList<AnimatedPipeTile>();
					int maxFlow = activity.getMaxFlow();
					if (activity.combo <= maxFlow) {
						list = activity.getFlowPieces(activity.combo);
						for (int i=0;i<list.size();i++)
						{
							final int type = list.get(i).getType();
							final int id = list.get(i).getid();
							final int beforeId = list.get(i).getiBeforeid();
							list.get(i).playFrames(type, id, beforeId);
						}
						// Empties only the local list returned by getFlowPieces before the next
						// step.
						list.removeAll(list);
						activity.combo = activity.combo +1;
						activity.handler.sendEmptyMessageDelayed(102, 130L);
					} else {
						// Flow has ended: the score is saved, stars are updated and the result
						// dialog opens.
						if (activity.finished) {
							SoundManager.pauseMusic();
						}
						activity.levelLoaded = false;
						activity.levelFailed = false;
						activity.oldStars = activity.app.getLevelStars(activity.app.scene, activity.app.level);
						activity.saveScore();

						int sceneStars = activity.app.getSceneStars(activity.app.scene);
						//领取3星的方法
						int stars = 0;
						// Star thresholds on bonusScore: 0 or less gives 0 stars, 1..1749 gives 1,
						// 1750..3499 gives 2, and 3500 or more gives 3. For example, 2000 gives 2.
						if (activity.bonusScore > 0 && activity.bonusScore < 1750) {
							stars = 1;
						}
						if (activity.bonusScore >= 1750 && activity.bonusScore < 3500) {
							stars = 2;
						}
						if (activity.bonusScore >= 3500) {
							stars = 3;
						}

						// A replay never lowers a level's stars. The scene total changes by the
						// difference: a total of 10 with old 1 and new 3 becomes 12.
						stars = Math.max(stars, activity.oldStars);
						activity.app.setLevelStars(stars);
						activity.app.setSceneStars(sceneStars - activity.oldStars + stars);
						// Clearing the highest unlocked level unlocks the next one. Replaying an
						// earlier level leaves the unlock point where it is.
						if (activity.finished && activity.app.level >= activity.app.getScene5Level()) {
							activity.app.setScene5Level(1 + activity.app.level);
						}
						final Intent intent = new Intent(activity,DialogResultScene5.class);
						intent.putExtra("bWin", activity.finished);
						intent.putExtra("iScore", activity.bonusScore);
						activity.startActivity(intent);

						activity.app.dialogState = 10009;
						activity.app.saveSceneLevel();
					}
				}
			} else if (message.what == 103) {
				// Countdown tick. While progress is above 0 and neither finished nor timerRunning
				// is set, progress drops by one each second.
				if (!activity.focusLost && activity.active && !activity.levelLoaded) {
					int progress = activity.progressBar.getProgress();
					if (progress > 0 && !activity.finished && !activity.timerRunning) {
						--progress;
						activity.progressBar.setProgress(progress);
						activity.handler.sendEmptyMessageDelayed(103, 1000L);
					} else if (progress != 0 || activity.finished || activity.timerRunning) {
						if (!activity.finished) {
							activity.idleAnimation.stop();
							activity.loadingView.setVisibility(View.INVISIBLE);
							activity.progressBar.setVisibility(View.INVISIBLE);
							activity.finished = false;
							final Intent intent2 = new Intent(activity, DialogResultScene5.class);
							intent2.putExtra("bWin", activity.finished);
							intent2.putExtra("iScore", 0);
							activity.startActivity(intent2);
							activity.app.dialogState = 10009;
						}
					} else {
						// Progress just reached 0 with no finish. The explosion plays,
						// timerRunning is set, and the tick 500 ms later takes the branch above.
						// For example, progress 1 becomes 0, then 1 s later the explosion starts,
						// then 500 ms later the loss dialog opens.
						SoundManager.playSound(R.raw.sound_three);
						if (activity.flowArrow.getAnimation() != null) {
							activity.flowArrow.clearAnimation();
							activity.flowArrow.setVisibility(View.GONE);
						}
						activity.timerRunning = true;
						activity.loadingView.setBackgroundResource(R.anim.jiqibaozha);
						activity.idleAnimation = (AnimationDrawable)activity.loadingView.getBackground();
						activity.idleAnimation.start();
						activity.handler.sendEmptyMessageDelayed(103, 500L);
					}
				}
			} else if (message.what == 104) {
				// Resets the countdown to 10 steps, which is about 10 seconds at one step per 103
				// tick.
				activity.progressBar.setProgress(10);
			} else if (message.what == 105) {
				// Adds one each second until the level finishes or focus is lost. Any pending 105
				// must be removed before restarting, or two counters would run at once.
				if (!activity.focusLost && !activity.finished) {
					activity.elapsedTime = 1 + activity.elapsedTime;
					activity.handler.sendEmptyMessageDelayed(105, 1000L);
				}
			} else if (message.what == 106) {
				// Deals six starting tray tiles. nextInt(4) limits their types to 503..506.
				for (int slot = 0; slot < 6; ++slot) {
					AnimatedPipeTile tile = new AnimatedPipeTile(activity);
					tile.setMinimumHeight((int)(50.0f * activity.displayMetrics.density));
					tile.setMinimumWidth((int)(50.0f * activity.displayMetrics.density));
					int type = 503 + activity.random.nextInt(4);
					tile.setType(type);
					Bitmap bitmap = tile.getBitmap();
					tile.setImageBitmap(bitmap);
					tile.setBackgroundBitmap(bitmap);
					tile.setid(activity.trayPieces.size());
					RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int)(50.0f * activity.displayMetrics.density),
							(int)(50.0f * activity.displayMetrics.density));
					// Tiles sit 70 dp apart starting at 20 dp, measured without boardLeft, all on
					// the same row 210 dp below boardTop.
					layoutParams3.setMargins((int)((20 + slot * 70) * activity.displayMetrics.density),
							(int)(activity.boardTop + 210.0f * activity.displayMetrics.density),
							-(int)(50.0f * activity.displayMetrics.density), -(int)(50.0f * activity.displayMetrics.density));
					activity.board.addView(tile, layoutParams3);
					activity.trayPieces.add(tile);
					// Inside the loop, but because ready is cleared on the first post,
					// deferredTask is posted at most once per batch.
					if (activity.ready) {
						activity.handler.post(activity.deferredTask);
						activity.ready = false;
					}
				}
				activity.flowArrow.setVisibility(View.VISIBLE);
				activity.animateArrowSweep();
			} else if (message.what == 200001) {
				// A new pause dialog replaces any existing one that is not showing. When one is
				// already visible, neither this line nor the show below does anything.
				if (activity.pauseDialog == null || !activity.pauseDialog.isShowing())
					activity.pauseDialog = new GameMenuDialog(activity, R.style.DialogSlideAnim, activity.handler);
				if (activity.pauseDialog != null && !activity.pauseDialog.isShowing() && !activity.isFinishing()) {
					activity.pauseDialog.show();
				}
			} else if (message.what == 200003) {
				// Restart: closes the menu, removes the spark effect and resets every turn and
				// state flag before rebuilding the board.
				if (activity.pauseDialog != null && activity.pauseDialog.isShowing() && !activity.isFinishing()) {
					activity.pauseDialog.cancel();
					activity.pauseDialog = null;
					activity.app.dialogState = 0;
				}
				if (activity.sparkAnimation != null) {
					activity.sparkAnimation.stop();
					activity.board.removeView(activity.sparkView);
				}
				SoundManager.pauseMusic();
				activity.touchCell = -1;
				activity.touchSlot = -1;
				activity.dragIndex = -1;
				activity.elapsedTime = 0;
				activity.combo = 0;
				activity.dragging = false;
				activity.finished = false;
				activity.levelLoaded = true;
				activity.levelFailed = false;
				activity.canDiscard = true;
				activity.touchEnabled = true;
				activity.canPlace = true;
				activity.clearBoard();
				// Drops any queued elapsed-time tick so the restarted level does not run two 105
				// chains.
				activity.handler.removeMessages(105);
				activity.loadLevel();
				// Set again after loadLevel so the restarted level always begins with discarding
				// allowed. Message 100 then starts the idle animation.
				activity.canDiscard = true;
				activity.handler.sendEmptyMessage(100);
				GameActivityScene5.pendingAction = 0;
			} else if (message.what == 200002) {
				// Closes the pause menu and resets dialogState without touching game state.
				if (activity.pauseDialog != null && activity.pauseDialog.isShowing() && !activity.isFinishing()) {
					activity.pauseDialog.cancel();
					activity.pauseDialog = null;
					activity.app.dialogState = 0;
				}
			} else if (message.what == 6666666) {
				// Re-enables the pause and hint buttons.
				activity.pauseButton.setClickable(true);
				activity.hintButton.setClickable(true);
			}
	}
}
