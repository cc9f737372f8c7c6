package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;

class StageUnlockHandler extends Handler {
	
	final LevelIntroDialog stageView;
	
	StageUnlockHandler(LevelIntroDialog stageView) {
		this.stageView = stageView;
	}
	
	@Override
	public void handleMessage(Message msg) {
				
		switch(msg.what) {
			
			case 1:
				switch(msg.arg1) {
				case 1:
					stageView.wasDismissed = true;
					stageView.badgeView.setVisibility(View.VISIBLE);
					break;
				case 2:
					stageView.adReady = true;
					stageView.bannerView.setVisibility(View.VISIBLE);
					break;
				case 3:
					stageView.adPending = true;
					stageView.frameView.setVisibility(View.VISIBLE);
					break;	
				}
				
				if (stageView.active) {
					SoundManager.playSound(R.raw.sound_four);
					stageView.delayHandler.postDelayed(stageView.showRunnable, 700);
				}
				
				//check if we can start the ANI for an Enabled State
				if (stageView.starLevel == 1 && stageView.wasDismissed) {
					stageView.playGrowAnimation();
				} else if (stageView.starLevel == 2 && stageView.adReady) {
					stageView.playGrowAnimation();
				} else if (stageView.starLevel == 3 && stageView.adPending) {
					stageView.playGrowAnimation();
				}
				break;
				
			
		}			
	}
}
