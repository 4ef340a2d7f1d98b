/*
 * Focusable row widget built from the firstdevice_view layout, with a left text, a right text and
 * an image that callers fill through three setters. The code-built constructor inflates the
 * layout, assigns the id and looks up the three child views, and the setters then write straight
 * to those cached children.
 */
package MyViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.smarthome_tv.R;

public class DeviceFirstView extends LinearLayout{
	private TextView tv_left;
	private TextView tv_right;
	private ImageView imgv;
	public DeviceFirstView(Context context,int ResourceID) {
		super(context);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.firstdevice_view, this);
		this.setId(ResourceID);
		
		// Children are looked up once after inflation and cached, so the setters need no further
		// lookups.
		tv_left = (TextView)this.findViewById(R.id.textView_left);
		tv_right = (TextView)this.findViewById(R.id.textView_right);
		imgv = (ImageView)this.findViewById(R.id.imageView);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	 public DeviceFirstView(Context context,AttributeSet attrs){
		    super(context, attrs);   
		    LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		    inflater.inflate(R.layout.firstdevice_view, this);
		    
			setFocusable(true);
			setFocusableInTouchMode(true);
		  }
	 
	 public void setLeftText(String str){
		 tv_left.setText(str);
	 }
	 
	 public void setRightText(String str){
		 tv_right.setText(str);
	 }
	 
	 public void setFirstImageView(Drawable drawable){
		 // The drawable goes to the image's background, not its image source, so it is stretched
		 // to the view's bounds.
		 imgv.setBackgroundDrawable(drawable);
	 }
	 
}
