/*
 * Focusable header widget from the headdevice_view layout, holding one text and one image. The
 * code-built constructor caches both children so that setHeadText and setHeadImageView can update
 * them directly.
 */
package MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.smarthome_tv.R;

public class DeviceHeadView extends LinearLayout{
	private TextView tv;
	private ImageView imgv;
	/**
	 * ResourceID becomes this view's own id, not a layout or image resource.
	 */
	public DeviceHeadView(Context context,int ResourceID) {
		super(context);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.headdevice_view, this);
		this.setId(ResourceID);
		
		// Cached after inflation so the two setters work on these children without searching
		// again.
		tv = (TextView)this.findViewById(R.id.textView);
		imgv = (ImageView)this.findViewById(R.id.imageView);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	 public DeviceHeadView(Context context,AttributeSet attrs){
	    super(context, attrs);   
	    LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    inflater.inflate(R.layout.headdevice_view, this);
	    
		setFocusable(true);
		setFocusableInTouchMode(true);
	  }
	 
	 public void setHeadText(String str){
		 tv.setText(str);
	 }
	 
	 public void setHeadImageView(int ResourceID){
		 // The resource is applied as the image's background rather than as its source.
		 imgv.setBackgroundResource(ResourceID);
	 }
}
