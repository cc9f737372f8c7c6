/*
 * Shows one page of level entries. The constructor copies up to sixteen maps from the full list
 * for the given page, and getView binds each map to an inflated row whose views are cached in a
 * MenuItemViewHolder. Each map supplies a button background id, a star value that picks an icon
 * and badge, a level number drawn as three digit images, and a label. Icons and digits are found
 * by building drawable names at run time, and the app's scene value decides whether the hundreds
 * digit shows.
 */
package com.jaldenor.superplumber.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldenor.superplumber.PlumberApp;
import com.jaldenor.superplumber.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LevelMenuAdapter extends BaseAdapter {
  Context context;
  private List items;
  private PlumberApp app;

  /**
   * Keeps the entries from pageNumber*16 up to but not including pageNumber*16+16 that exist. For
   * example, page 2 of a 40-entry list copies entries 32 to 39, giving 8 rows, and a page past the
   * end gives an empty adapter.
   */
  public LevelMenuAdapter(Context context, List allItems, int pageNumber) {
		this.context = context;
		this.app = (PlumberApp) context.getApplicationContext();
		items = new ArrayList();
		
		// Each page shows up to 16 entries
		int startIndex = pageNumber * 16;
		int endIndex = startIndex + 16;
		
		int ii = startIndex;
		while(ii < allItems.size() && ii < endIndex) {
			items.add(allItems.get(ii));
			ii++;
		}
	}
  
  /**
   * Resolves a drawable by its name followed by the number. getIdentifier returns 0 when no
   * drawable of that name exists.
   */
  private int getDrawableId(String name, int ii) {
	  return context.getResources().getIdentifier(String.format("%s%d", name, ii), "drawable", this.context.getPackageName());
  }
  
  // Shows the number as three digit images
  private void bindLevelNumber(MenuItemViewHolder container, int levelNumber) {
	  // Pads the number to three digits with zero images. For example, 7 gives 0,0,7, 42 gives
	  // 0,4,2, and 135 gives 1,3,5 through the last branch.
	  if(levelNumber < 10) {
		  container.hundredsDigit.setBackgroundResource(this.getDrawableId("img_bizhi", 0));
		  container.tensDigit.setBackgroundResource(this.getDrawableId("img_bizhi", 0));
		  container.onesDigit.setBackgroundResource(this.getDrawableId("img_bizhi", levelNumber));
	  }
	  else if(levelNumber < 100) {
		  int tensDigit = levelNumber / 10;
		  int onesDigit = levelNumber % 10;
		  container.hundredsDigit.setBackgroundResource(this.getDrawableId("img_bizhi", 0));
		  container.tensDigit.setBackgroundResource(this.getDrawableId("img_bizhi", tensDigit));
		  container.onesDigit.setBackgroundResource(this.getDrawableId("img_bizhi", onesDigit));
	  }
	  else {
		int hundredsDigit = levelNumber / 100;
		int tensDigit = (levelNumber / 10) % 10;
		int onesDigit = (levelNumber % 100) % 10;
		container.hundredsDigit.setBackgroundResource(this.getDrawableId("img_bizhi", hundredsDigit));
		container.tensDigit.setBackgroundResource(this.getDrawableId("img_bizhi", tensDigit));
		container.onesDigit.setBackgroundResource(this.getDrawableId("img_bizhi", onesDigit));
	  }
	  
	  // Scenes 3 and 4 hide the hundreds image with GONE, so it takes no space. Every other scene
	  // shows it. Visibility is set on each bind because a recycled row may carry the other state.
	  if(app.scene == 3 || app.scene == 4) {
		  container.hundredsDigit.setVisibility(View.GONE);
	  }
	  else {
		  container.hundredsDigit.setVisibility(View.VISIBLE);
	  }
  }
  
  public int getCount() {
	  return items.size();
  }
  
  public Object getItem(int ii) {
	  return items.get(ii);
  }
  
  public long getItemId(int ii) {
	  return ii;
  }
  
  /**
   * Inflates the row and caches its child views only when no recycled row is given. A reused row
   * has all its views rebound below, since it may still show another entry.
   */
  public View getView(int ii, View convertView, ViewGroup parent) {
	  HashMap hash = (HashMap) items.get(ii);
	  MenuItemViewHolder viewHolder;
	  
	  if(convertView == null) {
		  DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		  LayoutInflater inflater = LayoutInflater.from(context);
		  convertView = inflater.inflate(R.layout.menu_item2, null);
		  
		  viewHolder = new MenuItemViewHolder(this);
		  viewHolder.menuButton = (ImageButton) convertView.findViewById(R.id.ibItem);
		  viewHolder.starBadge = (ImageView) convertView.findViewById(R.id.ivExtra);
		  viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.ivLevel);
		  viewHolder.hundredsDigit = (ImageView) convertView.findViewById(R.id.ivHundreds);
		  viewHolder.tensDigit = (ImageView) convertView.findViewById(R.id.ivTens);
		  viewHolder.onesDigit = (ImageView) convertView.findViewById(R.id.ivOnes);
		  viewHolder.levelLabel = (TextView) convertView.findViewById(R.id.tvLabel);
		  convertView.setTag(viewHolder);
	  }
	  else {
		  viewHolder = (MenuItemViewHolder) convertView.getTag();
	  }
	  
	  // Map values are read through toString and parsed as ints, so a missing key or a non-numeric
	  // value throws. A new click listener is attached on every bind.
	  viewHolder.menuButton.setBackgroundResource(Integer.parseInt(hash.get("ivMenuItem").toString()));
	  viewHolder.menuButton.setOnClickListener(new MenuItemClickListener(this));
	  
	  // The star value both selects the menu_item icon by number and, when it equals 4, shows the
	  // extra badge.
	  viewHolder.itemIcon.setBackgroundResource(this.getDrawableId("menu_item", Integer.parseInt(hash.get("ivStar").toString())));
	  if(Integer.parseInt(hash.get("ivStar").toString()) == 4) {
		  viewHolder.starBadge.setVisibility(View.VISIBLE);
	  }
	  else {
		  viewHolder.starBadge.setVisibility(View.GONE);
	  }
	  
	  this.bindLevelNumber(viewHolder, Integer.parseInt(hash.get("tvMenuItem").toString()));
	  
	  viewHolder.levelLabel.setText(String.valueOf(hash.get("ivIndex")));
	  
	  return convertView;
  }
}
