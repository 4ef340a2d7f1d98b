/*
 * Shows the guide pictures in a ViewPager with one indicator dot per picture, highlighting the dot
 * of the selected page. The pages and dots are built once in onCreate from PICTURES. The adapter
 * hands out those same ImageViews, and onKeyDown ends the guide from the last page.
 */
package com.obbetia.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.R;

/**
 * First-launch guide: three pictures paged with dots below. OK on the last page ends the guide;
 * opened from the home screen ("ishome") it starts the home screen again.
 */
public class GuideActivity extends Activity {
	/**
	 * Adding a drawable here adds a page and a dot; the last entry is the page where OK ends the
	 * guide.
	 */
	private static final int[] PICTURES = { R.drawable.item01, R.drawable.item02, R.drawable.item03 };
	private ViewPager viewPager;
	private ImageView[] dots = new ImageView[PICTURES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		// Every page is built up front and kept for the activity's life; the adapter only adds and
		// removes these views.
		final ImageView[] pages = new ImageView[PICTURES.length];
		for (int i = 0; i < PICTURES.length; i++) {
			pages[i] = new ImageView(this);
			pages[i].setScaleType(ImageView.ScaleType.FIT_XY);
			pages[i].setImageResource(PICTURES[i]);
			dots[i] = new ImageView(this);
			dots[i].setPadding(10, 0, 10, 0);
			viewGroup.addView(dots[i]);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is returned as the key, which isViewFromObject compares by
				// identity.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view leaves the pager but stays in pages, so the same ImageView is added
				// again when the page comes back.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDots(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// onPageSelected does not fire for the first page, so its dot is lit here.
		showDots(0);
	}

	private void showDots(int current) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == current ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	private void endGuide() {
		if (getIntent().getBooleanExtra("ishome", false)) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the last page, index 2 with three pictures, ends the guide; on other pages the key
		// goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				&& viewPager.getCurrentItem() == PICTURES.length - 1) {
			endGuide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
