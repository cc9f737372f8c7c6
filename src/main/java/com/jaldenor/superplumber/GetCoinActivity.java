/*
 * Builds one row per entry of app.itemIds, each holding a count label and a button, and shows them
 * as a vertical list. A button press passes the shop page code, that row's item id and a new
 * CoinListener to cn.a.b.a.a. getCount and setCount map a row index to the matching counter on the
 * shared PlumberApp, and showCounts refreshes every label from those counters.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

//the item shop: the six items with their counts, each bought through the payment SDK
public class GetCoinActivity extends Activity implements View.OnClickListener {

	PlumberApp app;
	/**
	 * Six slots, and showCounts reads all six, so onCreate must fill every one.
	 */
	TextView[] countViews = new TextView[6];
	String[] names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PlumberApp) getApplicationContext();
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		names = getResources().getStringArray(R.array.shop_items);
		for (int i = 0; i < app.itemIds.length; i++) {
			LinearLayout row = new LinearLayout(this);
			countViews[i] = new TextView(this);
			row.addView(countViews[i]);
			Button get = new Button(this);
			get.setText(R.string.shop_get);
			// The row index stored here is read back in onClick to pick the item id.
			get.setTag(i);
			get.setOnClickListener(this);
			row.addView(get);
			list.addView(row);
		}
		setContentView(list);
		showCounts();
	}

	final void showCounts() {
		for (int i = 0; i < countViews.length; i++) {
			countViews[i].setText(names[i] + ": " + getCount(i));
		}
	}

	// the counts in the order of PlumberApp.itemIds
	final int getCount(int i) {
		switch (i) {
		case 0:
			return app.getPauseTime();
		case 1:
			return app.getHelpTimes();
		case 2:
			return app.getRefreshTimes();
		case 3:
			return app.getFruitCount();
		case 4:
			return app.getBoomCount();
		// Index 5 and any other unlisted index both land here, so getCount(7) returns the clear
		// count.
		default:
			return app.getClearCount();
		}
	}

	final void setCount(int i, int count) {
		switch (i) {
		case 0:
			app.setPauseTime(count);
			break;
		case 1:
			app.setHelpTimes(count);
			break;
		case 2:
			app.setRefreshTimes(count);
			break;
		case 3:
			app.setFruitCount(count);
			break;
		case 4:
			app.setBoomCount(count);
			break;
		default:
			app.setClearCount(count);
		}
	}

	@Override
	public void onClick(View v) {
		cn.a.b.a.a(this, app.pageCodeShop, app.itemIds[(Integer) v.getTag()], new CoinListener(this));
	}
}
