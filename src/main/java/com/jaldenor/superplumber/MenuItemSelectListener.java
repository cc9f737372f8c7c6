/*
 * Stores the selected scene page in the app and moves the page indicator highlight from the old
 * page to the new one.
 */
package com.jaldenor.superplumber;

import android.util.Log;
import android.widget.ImageView;

class MenuItemSelectListener implements OnItemSelectedListener {
	final MenuActivity activity;
	
	MenuItemSelectListener(MenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(int position) {
		Log.v("onItemSelected", new StringBuilder().append(position).toString());
		activity.app.setSceneProgress(position);
		if (activity.currentPage != position) {
			((ImageView) activity.findViewById(activity.currentPage)).setImageResource(R.drawable.scene_dian_1);
			activity.currentPage = position;
			((ImageView) activity.findViewById(activity.currentPage)).setImageResource(R.drawable.scene_dian_2);
		}
	}
}
