/*
 * Focusable row widget from the secenddevice_view layout, with a left image, a right text and a
 * state image. The code-built constructor also gives itself full-width layout params with a fixed
 * height taken from the DIMEN_210PX dimension. setViewLayoutParams can replace those params.
 */
package MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.smarthome_tv.R;

public class DeviceSecendView extends LinearLayout{
	private ImageView iv_left;
	private TextView tv_right;
	private ImageView state;
	public DeviceSecendView(Context context,int ResourceID) {
		super(context);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.secenddevice_view, this);
		
		// getDimension returns pixels as a float and the cast drops the fraction, so 210.6 becomes
		// 210.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.DIMEN_210PX));
		iv_left = (ImageView)this.findViewById(R.id.textView_left);
		tv_right = (TextView)this.findViewById(R.id.textView_right);
		state = (ImageView)this.findViewById(R.id.textView_state);
		// The parent uses these params if it adds this view without its own; params passed to
		// addView replace them.
		this.setLayoutParams(layoutParams);
		this.setId(ResourceID);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	 public DeviceSecendView(Context context,AttributeSet attrs){
	    super(context, attrs);   
	    LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    inflater.inflate(R.layout.secenddevice_view, this);

		setFocusable(true);
		setFocusableInTouchMode(true);
	  }
	 
	 public void setViewLayoutParams(LayoutParams layout){
		 // LayoutParams here resolves to LinearLayout.LayoutParams, the nested type inherited from
		 // the superclass.
		 this.setLayoutParams(layout);
	 }
	 
	 public void setLeftImage(int ResourceID){
		 iv_left.setBackgroundResource(ResourceID);
	 }
	 
	 public void setStateImage(int ResourceID){
		 state.setBackgroundResource(ResourceID);
	 }
	
	 public void setRightText(String str){
		 tv_right.setText(str);
	 }
}
