/*
 * Grid adapter that shows each Item as an image, a title and a status text in a layout inflated
 * from manager_device_gridview_item. Rows are recycled through a ViewHolder stored in the view's
 * tag, so findViewById runs only when a fresh row is inflated. The list is held by reference and
 * can be swapped with updateData. getItem and getItemId both return the position rather than the
 * Item.
 */
package com.obbetia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.smarthome_tv.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceMangerViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	Bitmap iconBitmap;
	private List<Item> mList = new ArrayList<Item>();
	private int selectIndex = 0;

	public DeviceMangerViewAdapter(Context context, List<Item> itemlist) {
		this.mContext = context;
		// The caller's list is assigned directly, so later changes to it show through getCount and
		// getView.
		mList = itemlist;
		System.out.println("size:" + getCount());
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * The list held until now is emptied before being replaced by another, so whoever passed it in
	 * must not keep relying on its contents.
	 */
	public void updateData(List<Item> itemlist) {
		if (mList != itemlist)
			mList.clear();
		// The caller must call notifyDataSetChanged for the grid to show the new list.
		mList = itemlist;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.manager_device_gridview_item,
					null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.deviceItemImage);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.deviceNameItemText);
			holder.mStatus = (TextView) convertView
					.findViewById(R.id.deviceStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("t： " + item.getTitle() + " id:" + item.getId()+" pos:"+position+ " size:"+mList.size());
		// selectIndex ends up as the position of the last row drawn, overwriting any value set
		// through setSelectIndex.
		selectIndex = position;
		holder.mTitle.setText(item.getTitle());
		// The Item's id is used as a drawable resource id for the image.
		holder.mImage.setImageResource(item.getId());
		holder.mStatus.setText(item.getStatus());
		return convertView;
	}
	public void setSelectIndex(int i){
		selectIndex=i;
	} 
	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
		private TextView mStatus;
	}
}
