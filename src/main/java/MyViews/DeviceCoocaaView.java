/*
 * Focusable LinearLayout that inflates the devicecoocaa_view layout into itself and has no other
 * behavior.
 */
package MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obbetia.smarthome_tv.R;

public class DeviceCoocaaView  extends LinearLayout{
	public DeviceCoocaaView(Context context,int ResourceID) {
		super(context);
		// Inflating with this as root attaches the layout's views as children of this view.
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.devicecoocaa_view, this);
		// ResourceID becomes this view's own id, so callers can find it with findViewById later.
		this.setId(ResourceID);
		
		// Both flags are set so the view can take focus through key navigation and through touch.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	 public DeviceCoocaaView(Context context,AttributeSet attrs){
	    super(context, attrs);   
	    LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    inflater.inflate(R.layout.devicecoocaa_view, this);
	    
		setFocusable(true);
		setFocusableInTouchMode(true);
	  }
}
