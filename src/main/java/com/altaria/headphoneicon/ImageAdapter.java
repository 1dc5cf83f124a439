/*
 * Gives a Gallery one image cell per stored drawable id. setmImageIds must run before the Gallery
 * asks for a count, since getCount reads the array directly. Width and height start at 0 and are
 * read on every getView call, so a size change shows on each cell as it is next drawn.
 */
package com.altaria.headphoneicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Adapter for MainActivity's icon Gallery: one ImageView per drawable id, shown at the width and
 * height that were set.
 */
public class ImageAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Boxed drawable ids in display order; getItem returns one of these Integers, and getItemId is
	 * just the position.
	 */
	private Integer[] mImageIds;
	private int width;
	private int height;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public void setmImageIds(Integer[] mImageIds) {
		this.mImageIds = mImageIds;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		return mImageIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Gallery hands back an earlier cell for reuse; only new cells are created.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(mImageIds[position]);
		// Layout params are set on reused cells too, so a cell handed back from another position
		// takes the current width and height.
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		return imageView;
	}
}
