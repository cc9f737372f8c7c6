/*
 * Holds the views of one level menu row so LevelMenuAdapter can store it as the row's tag and
 * rebind a recycled row without looking the views up again.
 */
package com.jaldenor.superplumber.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class MenuItemViewHolder {
  final LevelMenuAdapter adapter;

  ImageButton menuButton;
  ImageView starBadge;
  ImageView itemIcon;
  ImageView hundredsDigit;
  ImageView tensDigit;
  ImageView onesDigit;
  TextView levelLabel;

  MenuItemViewHolder(LevelMenuAdapter adapter) {
	this.adapter = adapter;
  }
}
