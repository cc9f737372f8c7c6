/*
 * Applies game events to GameActivityXmas on the thread that created the handler, switching on
 * msg.what and writing the activity's fields and views directly. Codes cover the timer tick and
 * its stars, and two BonusDialog endings, of which only case 2 saves stars. Others move to the
 * next level, drive the item button and item counts, and open or close the pause menu using
 * GameMenuDialog's resume and restart codes.
 */
package com.jaldenor.superplumber;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;

class GameActivityXmasHandler extends Handler {
	
	final GameActivityXmas activity;
	
	GameActivityXmasHandler(GameActivityXmas activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		case 4:
			activity.progressBar.setProgress(activity.timeLeft);
			// These are equality tests, so a star is hidden only when arg1 lands exactly on 3500,
			// 1750 or 0, the same bounds case 2 uses for scoring.
			if (msg.arg1 == 3500) {
    			activity.thirdStar.setVisibility(View.INVISIBLE);
    		} else if (msg.arg1 == 1750) {
    			activity.secondStar.setVisibility(View.INVISIBLE);
    		} else if (msg.arg1 == 0) {
    			activity.firstStar.setVisibility(View.INVISIBLE);
    		}		
			break;		
		case 1:
			SoundManager.pauseMusic();
			SoundManager.playSound(R.raw.sound_three);
			activity.gameState = 2;
			activity.popup = new BonusDialog(activity, R.style.DialogSlideAnim2);
			activity.popup.show();
			break;
			
		case 100000:
			activity.popup.dismiss();
			activity.popup = null;
			// A next level exists only if the string resource scene<scene>_level<level+1> does,
			// since getIdentifier gives 0 otherwise. For example, scene 4 level 6 looks up
			// scene4_level7, and without it SceneActivity opens.
			int id = activity.getResources().getIdentifier("scene"+activity.app.scene+"_level"+(activity.app.level+1), "string", activity.getPackageName());
			if (id == 0) {
			    Intent scene = new Intent(activity, SceneActivity.class);
    		    activity.startActivity(scene);
    		    activity.finish();
			} else {
				activity.app.level++;
				activity.startLevel();		
			}		
			break;		

		case 10005:
			// Uses integer division, so a bonusScore of 25 shows 3.
			activity.itemOneButton.setText(new StringBuilder().append(activity.bonusScore/10+1).toString());
			activity.itemOneButton.setBackgroundResource(R.drawable.plu_addtime2);
			break;	
			
		case 10006:
			activity.itemOneButton.setText("");
			activity.itemOneButton.setBackgroundResource(R.drawable.btn_game_pause);
			break;
			
		case 100001:	
			switch(msg.arg1) {
			case 16001:
				// Each purchased item adds 5, and the icon is chosen from the new count.
				activity.app.setPauseTime(activity.app.getPauseTime()+5);
				activity.itemOneIcon.setBackgroundResource(activity.getDrawableId("img_daoju", activity.app.getPauseTime()));
				break;
			case 16002:
				activity.app.setHelpTimes(activity.app.getHelpTimes()+5);
				activity.itemTwoIcon.setBackgroundResource(activity.getDrawableId("img_daoju", activity.app.getHelpTimes()));
				break;
			}
			break;	
			
		case 2:	
			// Read before anything below is saved, so the comparison uses the previous record.
			activity.oldStars = activity.app.getLevelStars(activity.app.scene, activity.app.level);
			activity.saveProgress();	
			SoundManager.pauseMusic();	
			activity.gameState = 1;
			activity.popup = new BonusDialog(activity, R.style.DialogSlideAnim2);
			activity.popup.show();
			activity.app.saveSceneLevel();
			
			//calculate stars for level
			int sceneStars = activity.app.getSceneStars(activity.app.scene);
			int starsThisLevel = 0;
	        // A score of 0 or less earns no star, 1 to 1749 earns one, 1750 to 3499 earns two, and
	        // 3500 or more earns three.
	        if (activity.score > 0 && activity.score < 1750) {
	        	starsThisLevel = 1;
			} else if (activity.score >= 1750 && activity.score < 3500) {
				starsThisLevel = 2;
			} else if (activity.score >= 3500) {
				starsThisLevel = 3;
			}
			// A record is never lowered, and the scene total changes only by the gain: sceneStars
			// 10, oldStars 1 and three new stars give 12.
			starsThisLevel = Math.max(starsThisLevel, activity.oldStars);
			activity.app.setLevelStars(starsThisLevel);
			activity.app.setSceneStars(starsThisLevel+(sceneStars-activity.oldStars));
			break;
		
		case 200001:	
			// Reuses a dialog that is already showing, and shows it only while the activity is not
			// finishing.
			if (activity.pauseDialog == null || !activity.pauseDialog.isShowing())
				activity.pauseDialog = new GameMenuDialog(activity, R.style.DialogSlideAnim, activity.handler);
			if (activity.pauseDialog != null) {
				if (!activity.pauseDialog.isShowing() && !activity.isFinishing()) {
					activity.pauseDialog.show();
				}
			}
			break;
		case 200002:	
			if (activity.pauseDialog != null) {
				if (activity.pauseDialog.isShowing() && !activity.isFinishing()) {
					activity.pauseDialog.cancel();
					activity.pauseDialog = null;
					activity.app.dialogState = 0;
				}
			}
			break;		
		// Restarts the level whether or not a menu was open.
		case 200003:	
			if (activity.pauseDialog != null) {
				if (activity.pauseDialog.isShowing() && !activity.isFinishing()) {
					activity.pauseDialog.cancel();
					activity.pauseDialog = null;
					activity.app.dialogState = 0;
				}
			}
			activity.startLevel();
			break;		
		case 6666666:	
			activity.itemOneButton.setClickable(true);
			activity.itemTwoButton.setClickable(true);
			break;	
		}
	}
}
