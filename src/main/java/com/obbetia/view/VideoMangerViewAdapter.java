/*
 * Grid adapter that fills each cell of manager_video_gridview_item with one Drawable as the image
 * background and the fixed more_video_icon drawn on top. Cells are recycled through a ViewHolder
 * stored in the view's tag, so lookups happen only when a new cell is inflated. updateData swaps
 * the list and notifies the grid itself. getItem and getItemId return the position rather than the
 * drawable.
 */
package com.obbetia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbetia.smarthome_tv.R;

import java.util.List;

public class VideoMangerViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	Bitmap iconBitmap;
	private List<Drawable> list_drawable;
	
	public VideoMangerViewAdapter(Context context, List<Drawable> list_drawable) {
		this.mContext = context;
		// The list is assigned directly, so the caller's later changes are read again by getCount
		// and getView.
		this.list_drawable = list_drawable;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list_drawable.size();
	}

	/**
	 * The old list is emptied before being replaced by another, so its owner must not keep relying
	 * on its contents.
	 */
	public void updateData(List<Drawable> list_drawable) {
		if (this.list_drawable != list_drawable)
			this.list_drawable.clear();
		this.list_drawable = list_drawable;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground(Drawable) exists only from API level 16; the annotation silences the lint
	 * warning for older levels.
	 */
	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.manager_video_gridview_item,
					null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.deviceItemImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		// The drawable for this position goes in the background so the constant icon set by
		// setImageResource is drawn over it.
		holder.mImage.setBackground(list_drawable.get(position));
		holder.mImage.setImageResource(R.drawable.more_video_icon);
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView mImage;
	}
}
