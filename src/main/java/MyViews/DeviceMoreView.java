/*
 * Focusable row widget from the moredevice_view layout, with a left image, a right text and a
 * state image whose visibility callers toggle. The code-built constructor caches those three
 * children plus an inner linearlayout. The setters change images, text and visibility on them.
 */
package MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.smarthome_tv.R;

public class DeviceMoreView  extends LinearLayout{
	private ImageView iv_left;
	private TextView tv_right;
	private ImageView state;
	private LinearLayout linearlayout;
	
	public DeviceMoreView(Context context,int ResourceID) {
		super(context);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.moredevice_view, this);
		this.setId(ResourceID);
		
		// The left and state children are looked up under textView ids but cast to ImageView, so
		// the layout must declare them as images or the cast fails during construction.
		iv_left = (ImageView)this.findViewById(R.id.textView_left);
		tv_right = (TextView)this.findViewById(R.id.textView_right);
		state = (ImageView)this.findViewById(R.id.textView_state);
		linearlayout = (LinearLayout)this.findViewById(R.id.linearlayout);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	 public DeviceMoreView(Context context,AttributeSet attrs){
	        super(context, attrs);   
	        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	        inflater.inflate(R.layout.moredevice_view, this);
	        
			setFocusable(true);
			setFocusableInTouchMode(true);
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
	 
	 public void setLeftGone(boolean isGone){
		if(isGone){
			// GONE, unlike INVISIBLE, frees the icon's space, so the row lays out again without
			// it.
			iv_left.setVisibility(View.GONE);
		}else{
			iv_left.setVisibility(View.VISIBLE);
		}
	 }	

	 public void setStateGone(boolean isGone){
		// Hiding the state also hides the inner linearlayout and centres the right text within its
		// own bounds.
		if(isGone){
			state.setVisibility(View.GONE);
			linearlayout.setVisibility(View.GONE);
			tv_right.setGravity(Gravity.CENTER);
		}else{
			// Showing it again only makes the state image visible; the linearlayout stays hidden
			// and the text keeps centre gravity unless they are changed elsewhere.
			state.setVisibility(View.VISIBLE);
		}
	 }
}
