/*
 * Shows up to three video thumbnails as weight-1 ImageViews stacked in an inner vertical
 * LinearLayout below a title. The two-argument constructor reads saved images under keys "0" to
 * "2" from the VideosPath preferences, falling back to R.drawable.videos. It gives the views
 * consecutive ids starting at ID_Videos1 and puts a play icon on each. UpdateView later swaps in
 * new drawables and records the total count in videosize. A click on slot 1 or 2, or on slot 3
 * when three or fewer videos are known, reads the matching "videoDataN" JSON and starts the
 * "com.smarthome.player" action with it as the "keyword" extra. When more than three videos are
 * known, slot 3 opens "com.smarthome.allvideo" instead. Focus changes ask HomeActivity to draw its
 * border, so context must be a HomeActivity.
 */
package com.obbetia.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.data.ConstantData;
import com.obbetia.data.ImageSaveAsSharedPreferences;
import com.obbetia.data.MySharedPreferences;
import com.obbetia.data.MyWidgetsID;
import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.R;
import com.smarthome.tools.SHSharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ModuleVideos extends LinearLayout implements OnFocusChangeListener,OnClickListener{

	private Context context;
	/**
	 * Static, so the last count set by UpdateView is shared by all instances and outlives a
	 * recreated view.
	 */
	private static int videosize = 0;
	/**
	 * Starts at 3 so the constructor always builds three slots; UpdateView later sets it to the
	 * list size, capped at 3.
	 */
	private int VideosNUM = 3;//视频数目
	private DisplayMetrics metrics;
	private Resources res;
	private LinearLayout ll;
	private List<Drawable> list_drawable;
	
	public ModuleVideos(Context context) {
		super(context);
	}
	
	public ModuleVideos(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		metrics=new DisplayMetrics();
		metrics=context.getResources().getDisplayMetrics();
		res=getResources();
		
		//读取sharedpreference来实现缩略图
		SharedPreferences preferences = MySharedPreferences.getMySharedPreferences(context, ConstantData.Path.VideosPath);
		list_drawable = new ArrayList<Drawable>();
		
		for (int i = 0; i < VideosNUM; i++) {
			// The key is the slot index as a string, so slot 0 reads "0". A missing image falls
			// back to the default, which keeps exactly one drawable per slot.
			Drawable drawable = ImageSaveAsSharedPreferences.readImage(context, preferences, String.valueOf(i));
			if (drawable != null) {
				list_drawable.add(drawable);
			} else
				list_drawable.add(getResources().getDrawable(R.drawable.videos));
		}
		
		TextView tv=new TextView(context);
		tv.setTextSize(res.getDimension(R.dimen.DIMEN_36PX)/metrics.density);
		tv.setTextColor(res.getColor(R.color.text_FFFFFFFF));
		tv.setText(res.getString(R.string.home_videos));
		tv.setGravity(Gravity.TOP);
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.DIMEN_4PX));
		tv.setLayoutParams(params);
		addView(tv);
		
		ll = new LinearLayout(context);
		LayoutParams ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(ll_params);
		// The weight sum equals the count of weight-1 images, so each image takes a third of the
		// inner layout's height.
		ll.setWeightSum(VideosNUM);
		ll.setOrientation(LinearLayout.VERTICAL);
		addView(ll);
			// Ids increase from 1024; onClick, onFocusChange and UpdateView depend on this
			// numbering.
			int id= MyWidgetsID.ModuleVideos.ID_Videos1;
			int []layoutParams = new int[]{LayoutParams.MATCH_PARENT,0};
			int []margins = new int[]{0,(int)res.getDimension(R.dimen.DIMEN_10PX),0,0};
	
			// The size is always three here, since the loop above adds exactly one drawable per
			// slot.
			for (int i = 0; i < list_drawable.size(); i++) {
				
				ImageView imgv = addImageView(context, layoutParams, margins, id++, list_drawable.get(i));
				ll.addView(imgv);
			}

	}
	
	/**
	 * The background holds the thumbnail and the image holds the play icon, centered without
	 * scaling; the caller adds the returned view.
	 */
	public ImageView addImageView(Context context,int[] layoutParams,int[] margins,int id,Drawable drawable){
		ImageView imgview = new ImageView(context);
		imgview.setId(id);
		imgview.setClickable(true);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(layoutParams[0], layoutParams[1]);
		param.setMargins(margins[0], margins[1], margins[2], margins[3]);
		param.weight=1.0f;
		imgview.setLayoutParams(param);
		imgview.setBackgroundDrawable(drawable);
		imgview.setScaleType(ScaleType.CENTER);
		imgview.setImageResource(R.drawable.video_play);
		imgview.setFocusable(true);
		imgview.setFocusableInTouchMode(true);
		imgview.setOnClickListener(this);
		imgview.setOnFocusChangeListener(this);
		return imgview;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is not checked, so the border call runs on both focus gain and focus loss.
		switch (v.getId()) {
		case MyWidgetsID.ModuleVideos.ID_Videos1:
			((HomeActivity)context).setBorderView(context,findViewById(MyWidgetsID.ModuleVideos.ID_Videos1));
			break;
		case MyWidgetsID.ModuleVideos.ID_Videos2:
			((HomeActivity)context).setBorderView(context,findViewById(MyWidgetsID.ModuleVideos.ID_Videos2));
			break;
		case MyWidgetsID.ModuleVideos.ID_Videos3:
			((HomeActivity)context).setBorderView(context,findViewById(MyWidgetsID.ModuleVideos.ID_Videos3));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		//判断是否参数已经传进来，然后在进行操作。
		switch (v.getId()) {
		case MyWidgetsID.ModuleVideos.ID_Videos1:

			// The player starts only when the key exists; otherwise a toast reports the data
			// error. The value read is cast to String, so any other stored type throws
			// ClassCastException.
			if (SHSharedPreferenceUtils.contains((HomeActivity)context, "videoData0")) {
				String sJson = (String) SHSharedPreferenceUtils.get(context, "videoData0", "");
				Intent mIntent = new Intent("com.smarthome.player");
				Bundle mBundle = new Bundle();
				if(sJson == null) {
					mBundle.putString("keyword", "sJson is null");
				} else {
					mBundle.putString("keyword", sJson);
				}
				mIntent.putExtras(mBundle);
				((Activity) context).startActivityForResult(mIntent, 0);
			} else 
				Toast.makeText(context, "微视频数据错误", Toast.LENGTH_SHORT).show();
			break;
		case MyWidgetsID.ModuleVideos.ID_Videos2:

			if (SHSharedPreferenceUtils.contains((HomeActivity)context, "videoData1")) {
				String sJson1 = (String) SHSharedPreferenceUtils.get(context, "videoData1", "");
				Intent mIntent1 = new Intent("com.smarthome.player");
				Bundle mBundle1 = new Bundle();
				if(sJson1 == null) {
					mBundle1.putString("keyword", "sJson is null");
				} else {
					mBundle1.putString("keyword", sJson1);
				}
				mIntent1.putExtras(mBundle1);
				((Activity) context).startActivityForResult(mIntent1, 0);
			} else 
				Toast.makeText(context, "微视频数据错误", Toast.LENGTH_SHORT).show();
			break;
		case MyWidgetsID.ModuleVideos.ID_Videos3:
			// videosize is the size of the last list passed to UpdateView, and 0 before any call.
			// Example: after 5 drawables this opens the all-videos screen with videosize 5; after
			// 3, or before any update, it plays videoData2.
			if (videosize > 3) {
				//打开全部视频页面
				Intent mIntent4 = new Intent("com.smarthome.allvideo");
				
				//传递videos的总量
				mIntent4.putExtra("videosize", videosize);
				((Activity) context).startActivityForResult(mIntent4, 0);
			} else {
				if (SHSharedPreferenceUtils.contains(context, "videoData2")) {
					String sJson2 = (String) SHSharedPreferenceUtils.get(context, "videoData2", "");
					Log.d("ddddd", "  sJson2  "+sJson2);
					Intent mIntent2 = new Intent("com.smarthome.player");
					Bundle mBundle2 = new Bundle();
					if(sJson2 == null) {
						mBundle2.putString("keyword", "sJson2 is null");
					} else {
						mBundle2.putString("keyword", sJson2);
					}
					mIntent2.putExtras(mBundle2);
					((Activity) context).startActivityForResult(mIntent2, 0);
				} else 
					Toast.makeText(context, "微视频数据错误", Toast.LENGTH_SHORT).show();
			}
			Log.d("dddd", " videosize  "+ videosize);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null list only shows a toast and leaves the current images unchanged.
	 */
	public void UpdateView(List<Drawable> drawable) {
		if (drawable != null) {
			// At most the three slots: 2 drawables update two slots, and a later list of 5 all three.
			VideosNUM = drawable.size() > 3 ? 3 : drawable.size();//取最小值
			videosize = drawable.size();
			
			// 设置三个图的图片
			int id=MyWidgetsID.ModuleVideos.ID_Videos1;
			// id advances with i, so slot i updates the view whose id is ID_Videos1 + i. An empty
			// list updates nothing, and slots beyond a short list keep their old backgrounds.
			for(int i=0;i<VideosNUM;i++,id++) {
				// With more than three videos, slot 3 (i == 2) shows more_video instead of the
				// third drawable, matching the branch in onClick.
				if (videosize > 3 && i==2) 
					findViewById(id).setBackgroundResource(R.drawable.more_video);
				else 
					findViewById(id).setBackgroundDrawable(drawable.get(i));
					// This log sits outside the if/else, so it runs for every slot.
					Log.d("ddddd  ", "  setBackgroundDrawable     ID_Videos1   " + i);
			}
			
		}
		else {
			Toast.makeText(context, "从服务器读取视频失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
}
