/*
 * Main-thread handler that applies Scene3 updates, switching on message.what. It shows the result
 * dialog on time-out (1) or on completion (2, which also scores stars), animates chain depths (3)
 * and updates the time bar (4). It also manages the menu dialog, adds item counts, removes views
 * and toggles the bonus button display. Case 3 reposts the scene's tickRunnable, and FrameStepper,
 * which sends message 3, removes it once chainCount passes chainDepth.
 */
package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenor.superplumber.bitmap.SoundManager;

import java.util.Iterator;
import java.util.Stack;

class Scene3MessageHandler extends Handler {
	final GameActivityScene3 scene;

	Scene3MessageHandler(GameActivityScene3 scene) {
		this.scene = scene;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 6666666:
			this.scene.scoreBoostButton.setClickable(true);
			this.scene.hintButton.setClickable(true);
			this.scene.throwButton.setClickable(true);
			break;
		case 1:
			SoundManager.pauseMusic();
			SoundManager.playSound(R.raw.time_over);
			this.scene.gameState = 2;
			this.scene.resultDialog = new ResultDialogScene3(this.scene,
					R.style.CustomDialog);
			this.scene.resultDialog.show();
			break;
		case 2:
			int stars = 0;
			// Stars are read before saveScore, so the scene total can be adjusted by the
			// difference only.
			this.scene.oldStars = this.scene.app.getLevelStars(
					this.scene.app.scene, this.scene.app.level);

			this.scene.saveScore();
			int sceneStars = this.scene.app
					.getSceneStars(this.scene.app.scene);
			if ((this.scene.timeScore > 0) && (this.scene.timeScore < 1750)) {
				stars = 1;
			} else if ((this.scene.timeScore >= 1750)
					&& (this.scene.timeScore < 3500)) {
				stars = 2;
			} else if (this.scene.timeScore >= 3500) {
				stars = 3;
			}
			// Taking the max stops a replay from lowering a level's stars. Example: old 2 and new
			// 1 gives 2, leaving the scene total unchanged; old 1 and new 3 adds 2 to it.
			stars = Math.max(stars, this.scene.oldStars);
			this.scene.app.setLevelStars(stars);

			this.scene.app.setSceneStars(
					sceneStars + stars - this.scene.oldStars);
			SoundManager.pauseMusic();
			this.scene.gameState = 1;
			this.scene.resultDialog = new ResultDialogScene3(this.scene,
					R.style.CustomDialog);
			this.scene.resultDialog.show();
			this.scene.app.saveSceneLevel();
			break;
		case 3:
			Stack<int[]> chain = this.scene
					.getChainAtDepth(this.scene.chainCount);
			Iterator<int[]> arrayIterator = chain.iterator();
			while (arrayIterator.hasNext()) {
				int[] point = arrayIterator.next();
				// Each point holds a tile index and an animation argument. Kind 1 tiles animate,
				// and kind 3 tiles are hit only when there is no type-5 piece; with one,
				// FrameStepper hits tiles 9 to 39 at the end instead.
				if (this.scene.tiles[point[0]].kind == 1) {
					this.scene.tiles[point[0]].playAnimation(point[1]);
				} else if ((!this.scene.hasType5Piece)
						&& (this.scene.tiles[point[0]].kind == 3)
						)
					this.scene.tiles[point[0]].onHit(
							this.scene.chainCount);
			}

			// The last depth waits 50 ms before the next step, other depths 140 ms.
			if (this.scene.chainCount == this.scene.chainDepth) {
				this.scene.handler.postDelayed(this.scene.tickRunnable, 50L);
			} else {
				this.scene.handler
						.postDelayed(this.scene.tickRunnable, 140L);
			}
			break;
		case 4:
			this.scene.timeBar.setProgress(this.scene.timeBarEnd);
			// With totalTime 5000, the end frame hides at 3490 or less, the middle one at 1740,
			// and the start one at 0. The else chain hides at most one frame per message, in that
			// order.
			if ((this.scene.timerFrameEnd.getVisibility() == View.VISIBLE)
					&& (message.arg1 <= this.scene.totalTime
							* 3490 / 5000)) {
				this.scene.timerFrameEnd.setVisibility(View.INVISIBLE);
			} else if ((this.scene.timerFrameMiddle.getVisibility() == View.VISIBLE)
					&& (message.arg1 <= this.scene.totalTime
							* 1740 / 5000)) {
				this.scene.timerFrameMiddle.setVisibility(View.INVISIBLE);
			} else if (message.arg1 <= 0) {
				this.scene.timerFrameStart
						.setVisibility(View.INVISIBLE);
			}
			break;
		case 200001:
			// A new menu dialog is made only when none is showing, and it is shown unless the
			// activity is finishing.
			if ((this.scene.activeDialog == null) || (!this.scene.activeDialog.isShowing()))
				this.scene.activeDialog = new GameMenuDialog(this.scene,
						R.style.DialogSlideAnim, this.scene.handler);
			if ((this.scene.activeDialog != null)
					&& (!this.scene.activeDialog.isShowing())
					&& (!this.scene.isFinishing()))
				this.scene.activeDialog
						.show();
			break;
		case 200002:
			if ((this.scene.activeDialog != null)
					&& (this.scene.activeDialog.isShowing())
					&& (!this.scene.isFinishing())) {
				// Cancels the menu and resets dialogState only if the menu is actually showing.
				this.scene.activeDialog.cancel();
				this.scene.activeDialog = null;
				this.scene.app.dialogState = 0;
			}
			break;
		case 200003:
			if ((this.scene.activeDialog != null)
					&& (this.scene.activeDialog
							.isShowing()) && (!this.scene.isFinishing())) {
				this.scene.activeDialog
						.cancel();
				this.scene.activeDialog = null;
				this.scene.app.dialogState = 0;
			}
			// startLevel runs whether or not a menu was closed.
			this.scene.startLevel();
			break;
		case 100001:
			// Each code adds 5 to one item count and redraws its icon from img_daoju with the new
			// count.
			switch (message.arg1) {
			case 16003:
				this.scene.app.setRefreshTimes(this.scene.app.getRefreshTimes() + 5);
				this.scene.hintIcon.setBackgroundResource(this.scene
						.getDrawableId("img_daoju", this.scene.app.getRefreshTimes()));
				break;
			case 16004:
				this.scene.app.setFruitCount(this.scene.app.getFruitCount() + 5);
				this.scene.throwIcon.setBackgroundResource(this.scene
						.getDrawableId("img_daoju", this.scene.app.getFruitCount()));

				break;
			case 16001:
				this.scene.app.setPauseTime(this.scene.app.getPauseTime() + 5);
				this.scene.scoreBoostIcon.setBackgroundResource(this.scene
						.getDrawableId("img_daoju", this.scene.app.getPauseTime()));

				break;

			}

			break;
			
		// obj must be a View attached to a ViewGroup; it is detached from its parent and the
		// reference is cleared.
		case 7:

            ((ViewGroup) ((View) message.obj).getParent()).removeView((View)message.obj);

            message.obj = null;

            break;
            
		case 100000:
			// Assumes resultDialog is set, then moves on one level before startLevel.
			this.scene.resultDialog.dismiss();
			this.scene.resultDialog = null;
			this.scene.app.level += 1;
			this.scene.startLevel();
			break;
		case 10005:
			// Shows the bonus in tens plus one: bonus 25 gives 3, bonus 1 gives 1.
			this.scene.scoreBoostButton.setText(new StringBuilder(
					String.valueOf(1 + this.scene.bonus / 10)).toString());
			this.scene.scoreBoostButton
					.setBackgroundResource(R.drawable.img_xing);
			break;
		case 10006:
			// Sent once the bonus is used up; it clears the count and switches back to the crown
			// image.
			this.scene.scoreBoostButton.setText("");
			this.scene.scoreBoostButton
					.setBackgroundResource(R.drawable.crown);
			break;
		}
	}
}
