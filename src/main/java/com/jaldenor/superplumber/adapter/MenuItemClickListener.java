/*
 * Relays level-menu item clicks to the adapter's context, cast to MenuActivity.
 */
package com.jaldenor.superplumber.adapter;

import android.view.View;

import com.jaldenor.superplumber.MenuActivity;

class MenuItemClickListener implements View.OnClickListener {
  final LevelMenuAdapter adapter;

  MenuItemClickListener(LevelMenuAdapter adapter) {
	this.adapter = adapter;
  }
  
  /**
   * Sends the clicked view's parent, not the view itself.
   */
  public void onClick(View onClickView) {
	  ((MenuActivity) adapter.context).onLevelSelected(onClickView.getParent());
  }
}
