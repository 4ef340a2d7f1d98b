/*
 * Shows the health detail page by inflating its layout.
 */
package com.obbetia.detailpage.devices;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.smarthome_tv.R;

public class HealthFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework attaches the fragment's view to the
		// container itself.
		return inflater.inflate(R.layout.health_fragment_detail, container, false);
	}
}
