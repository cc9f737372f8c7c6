/*
 * When a scene page is selected, this animates the indicator, stores the page in the app, swaps
 * the selected dot image and shows the selected mark.
 */
package com.jaldenor.superplumber;

import android.util.Log;
import android.widget.ImageView;

class SceneSelectListener implements OnItemSelectedListener {

	final SceneActivity activity;
	SceneSelectListener(SceneActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemSelected(int position) {
		
		Log.v("onItemSelected", position + "");

		activity.animateIndicator(position);
		PlumberApp app = (PlumberApp)(activity.getApplication());
		app.setPageScene(position);
		
		
		// Page positions double as the dot views' ids, so the old dot is found from curScreen
		// before curScreen is updated.
		if(activity.curScreen != position){
			
				
				((ImageView)activity.findViewById(activity.curScreen)).setImageResource(R.drawable.img_scene_point_unselect);
				activity.curScreen = position;
				((ImageView)activity.findViewById(activity.curScreen)).setImageResource(R.drawable.img_scene_point_selected);
			
		}
		activity.showSelectedMark(position);
		
	}

}
