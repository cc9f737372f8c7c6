/*
 * Feeds a list widget with one PipeView per entry of the id array, in array order, each stretched
 * to fill its bounds.
 */
package com.jaldenor.superplumber.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldenor.superplumber.tile.PipeView;

public class ScaledGalleryAdapter extends BaseAdapter {
	private Context context;
	private int[] imageIds;
	
	
	public ScaledGalleryAdapter(Context c, int[] ids) {
		context = c;
		imageIds = ids;
	}
	
	public int getCount() {
		return imageIds.length;
	}
	
	/**
	 * Returns the position itself rather than stored data, so item and id both equal the index.
	 */
	public Object getItem(int ii) {
		return ii;
	}
	
	public long getItemId(int ii) {
		return ii;
	}
	
	/**
	 * Builds a new view on every call and ignores convertView; FIT_XY stretches the image to the
	 * view's size.
	 */
	public View getView(int ii, View convertView, ViewGroup parent) {
		PipeView imgView = new PipeView(context, imageIds[ii]);
		imgView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imgView;
	}
}
