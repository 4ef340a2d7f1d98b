/*
 * Builds a LinearLayout tile with a title text and two equal-weight buttons, but only in the
 * two-argument constructor used for XML inflation. The other constructors leave the tile empty,
 * with context, metrics and res unset. Clicking the first button starts an activity for the
 * "com.smarthome.devicemarket" action, and clicking the second opens SMSettingActivity. Gaining or
 * losing focus on either button calls HomeActivity.setBorderView with that button. Both handlers
 * cast context, so the view must be created with an Activity that is a HomeActivity.
 */
package com.obbetia.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.data.MyWidgetsID;
import com.obbetia.setting.SMSettingActivity;
import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.R;

@SuppressLint("NewApi")
public class ModuleOther extends LinearLayout implements OnFocusChangeListener{
	
	private Context context;
	private DisplayMetrics metrics;
	private Resources res;

	
	
	public ModuleOther(Context context) {
		super(context);
	}
	
	public ModuleOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		metrics=new DisplayMetrics();
		metrics=context.getResources().getDisplayMetrics();
		res=getResources();
		
		// With a weight sum of 2, each of the two weight-1 buttons gets half of the space the
		// wrap-content title leaves.
		this.setWeightSum(2);
		TextView tv=new TextView(context);
		// getDimension returns pixels and setTextSize takes sp, so dividing by density converts
		// between them: a value resolving to 36 px at density 1.5 gives 24.
		tv.setTextSize(res.getDimension(R.dimen.DIMEN_36PX)/metrics.density);
		tv.setTextColor(res.getColor(R.color.text_FFFFFFFF));
		tv.setText(res.getString(R.string.home_other));
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.DIMEN_4PX));
		tv.setLayoutParams(params);
		addView(tv);
		
		// The entries are width then height; a height of 0 lets the weight alone size each button.
		// The margins run left, top, right, bottom.
		int[] layoutParams = new int[]{LayoutParams.MATCH_PARENT,0};
		int[] margins = new int[]{0,(int)res.getDimension(R.dimen.DIMEN_10PX),0,0};
		Button btn_other = addButton(context, layoutParams, margins, MyWidgetsID.ModuleOther.ID_BtnOther, 
				getResources().getDimension(R.dimen.DIMEN_30PX),getResources().getColor(R.color.text_FFFFFFFF));
		// Replaces the home_widgets_bg background that addButton set.
		btn_other.setBackgroundResource(R.drawable.store01);
		addView(btn_other);
		
		Button btn_about =addAboutButton(context, layoutParams, margins, MyWidgetsID.ModuleOther.ID_BtnAbout, R.drawable.setting01);
		addView(btn_about);
		
		
	}
	
	public ModuleOther(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Creates a focusable weight-1 button with its own ClickEvent and this view as its focus
	 * listener; the caller must add it to a layout.
	 */
	public Button addButton(Context context,int[] layoutParams,int[] margins,int id,float size,int textcolor){
		Button btn = new Button(context);
		btn.setId(id);
		btn.setBackgroundResource(R.drawable.home_widgets_bg);		
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(layoutParams[0],layoutParams[1]);
		params.weight=1.0f;
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		btn.setLayoutParams(params);
		btn.setFocusable(true);
		btn.setFocusableInTouchMode(true);

		btn.setOnClickListener(new ClickEvent());

		btn.setOnFocusChangeListener(this);
		return btn;
	}
	@SuppressWarnings("deprecation")
	public Button addAboutButton(Context context,int[] layoutParams,int[] margins,int id,int resid){
		Button btn = new Button(context);
		btn.setId(id);
		btn.setClickable(true);
		btn.setTextSize(res.getDimension(R.dimen.DIMEN_30PX)/metrics.density);
		btn.setTextColor(getResources().getColor(R.color.text_FFFFFFFF));
		btn.setText(R.string.about);
		btn.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(layoutParams[0], layoutParams[1]);
		param.setMargins(margins[0], margins[1], margins[2], margins[3]);
		param.weight=1.0f;
		btn.setLayoutParams(param);
		btn.setBackgroundResource(resid);
		btn.setFocusable(true);
		btn.setFocusableInTouchMode(true);
		btn.setOnClickListener(new ClickEvent());
		btn.setOnFocusChangeListener(this);
		return btn;
	}
	class ClickEvent implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Dispatch is by view id, so each button's id must match a MyWidgetsID.ModuleOther
			// constant; any other id does nothing.
			switch (v.getId()) {
			case MyWidgetsID.ModuleOther.ID_BtnOther:
				// If no activity matches the action, startActivityForResult throws
				// ActivityNotFoundException.
				Intent mIntent = new Intent("com.smarthome.devicemarket");
				((Activity) context).startActivityForResult(mIntent, 0);
				break;
			case MyWidgetsID.ModuleOther.ID_BtnAbout:
				Intent aboutintent=new Intent(context,SMSettingActivity.class);
				((Activity) context).startActivity(aboutintent);
				break;

			default:
				break;
			}
			
		}
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is not checked, so the border call runs on both focus gain and focus loss.
		switch (v.getId()) {
		case MyWidgetsID.ModuleOther.ID_BtnAbout:
			Log.d("ddddd", ">>> other 11111 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			
			((HomeActivity)context).setBorderView(context,findViewById(MyWidgetsID.ModuleOther.ID_BtnAbout));
			break;
			
			
		case MyWidgetsID.ModuleOther.ID_BtnOther:
			Log.d("ddddd", ">>> other 22222 .ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(context,findViewById(MyWidgetsID.ModuleOther.ID_BtnOther));
			break;
			

		default:
			break;
		}
	}
	

}
