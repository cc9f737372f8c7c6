/*
 * Background thread that only runs the activity's loadRanking, off the thread that starts it.
 */
package com.jaldenor.superplumber;

class RankingLoadThread extends Thread{

	final RankingActivity activity;
	
	RankingLoadThread(RankingActivity activity){
		this.activity = activity;
	}
	public void run () {
		activity.loadRanking();
	}
}
