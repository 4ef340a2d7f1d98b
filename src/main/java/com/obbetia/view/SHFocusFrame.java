/*
 * Draws a highlight frame that moves and resizes itself over the focused view by rewriting its own
 * FrameLayout margins and size. initStartPosition snaps the frame onto a view or a given
 * rectangle. changeFocusPos records the previous target as the source, computes a padded
 * destination around the new view and starts an animation. Each onDraw then interpolates between
 * source and destination by elapsed time and invalidates again until animDuration has passed, or
 * jumps straight to the destination when animation is off. The view must sit in a FrameLayout and
 * already have layout params before these calls.
 */
package com.obbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import java.util.Date;

public class SHFocusFrame extends View {

	/**
	 * Reused buffer for getLocationOnScreen, with x at index 0 and y at index 1.
	 */
	private int[] location = new int[2];

	private int srcTop, srcLeft, srcHeight, srcWidth;

	private int desTop, desLeft, desHeight, desWidth;

	private long timeTotal;

	private long animDuration = 120;

	/**
	 * Progress = timePassed * (1 / animDuration); 60 ms into 120 ms gives 0.5. Set only by
	 * setImgResource and setAnimDuration.
	 */
	private float mDurationReciprocal;
	
	private FrameLayout.LayoutParams frame_p;
	
	private long animStart;
	
	private long timePassed = 0;

	private Interpolator mInterpolator;

	private boolean isAnimOn = true;

	private boolean isAnimPlaying = false;
	
	/**
	 * Padding on every side: the frame starts shaderSize left of and above the view and grows by
	 * twice shaderSize in width and height.
	 */
	private int shaderSize=0;
	
	/**
	 * Extra offsets added after the padding to the left, top, width and height of each view-based
	 * destination.
	 */
	private int x,y,w,h;
	
	public SHFocusFrame(Context c, int padding,int x,int y,int w,int h) {
		super(c);
		shaderSize=padding;
		this.x=x;this.w=w;this.y=y;this.h=h;
	}

	public void setImgResource(int img_id) {
		this.setBackgroundResource(img_id);
		// Without this or setAnimDuration the reciprocal stays 0, so an animation holds the frame
		// at its source until the time runs out and it snaps to the destination.
		mDurationReciprocal = 1.0f / animDuration;
	}
	public void setAnimDuration(long time) {
		this.animDuration = time;
		mDurationReciprocal = 1.0f / animDuration;
	}
	public long getAnimDuration(){
		return this.animDuration;
	}
	
	public void needAnimation(boolean need) {
		isAnimOn = need;
	}
	public void initStartPosition(View v) {
		isAnimPlaying = false;
		
		v.getLocationOnScreen(location);
		
		// Example: a 200x100 view at (300, 400) with padding 10 and x, y, w, h all 0 gives a frame
		// at (290, 390) sized 220x120.
		desLeft = location[0]-shaderSize+x;
		desTop = location[1]-shaderSize+y;
		desWidth = v.getWidth() + shaderSize*2+w;
		desHeight = v.getHeight() +shaderSize*2+h;

		if(frame_p==null){
			frame_p = (FrameLayout.LayoutParams) this.getLayoutParams();
		}
		frame_p.leftMargin = desLeft;
		frame_p.topMargin = desTop;
		frame_p.width = desWidth;
		frame_p.height = desHeight;
		this.postInvalidate();
	}
	public void initStartPosition(int posX , int posY , int destWidth , int destHeight) {
		isAnimPlaying = false;

		desLeft = posX;
		desTop = posY;
		desWidth = destWidth;
		desHeight = destHeight ;
		if(frame_p==null){
			frame_p = (FrameLayout.LayoutParams) this.getLayoutParams();
		}
		frame_p.leftMargin = desLeft;
		frame_p.topMargin = desTop;
		frame_p.width = desWidth;
		frame_p.height = desHeight;
		this.postInvalidate();
	}

	public void setInterpolator(Interpolator interpolator) {

		mInterpolator = interpolator;

	}

	@Override
    protected void onDraw(Canvas canvas) {
		if(frame_p==null){
			frame_p = (FrameLayout.LayoutParams) this.getLayoutParams();
		}
		if (isAnimPlaying) {
			if (isAnimOn)
				updateRect();
			else {
				frame_p.leftMargin = desLeft;
				frame_p.topMargin = desTop;
				frame_p.width = desWidth;
				frame_p.height = desHeight;
				isAnimPlaying = false;
			}
		}
		// The params are reapplied on every draw so the margins written above take effect; while
		// animating, invalidate schedules the next frame.
		this.setLayoutParams(frame_p);
		if(isAnimPlaying)
			this.invalidate();
    }

	private void updateRect() {
		timePassed = new Date().getTime() - animStart;
		// Once elapsed time reaches timeTotal the frame lands exactly on the destination and the
		// animation ends. With 120 ms, a draw at 130 ms takes this branch.
		if (((double)timePassed) / (double)timeTotal >= 1) {
			isAnimPlaying = false;
			frame_p.leftMargin = desLeft;
			frame_p.topMargin = desTop;
			frame_p.width = desWidth;
			frame_p.height = desHeight;
			return;
		} else {
			final float mRoundCurValue = (float) (timePassed * mDurationReciprocal);
			// without an interpolator the progress stays linear
			final float interpolation = mInterpolator != null
					? mInterpolator.getInterpolation(mRoundCurValue) : mRoundCurValue;
			// Each edge moves by its own difference times the progress; at 0.5, a left margin
			// going from 100 to 300 becomes 100 + 100 = 200.
			final int nl = Math.round((desLeft - srcLeft) * interpolation);
			final int nt = Math.round((desTop - srcTop) * interpolation);
			final int nr = Math.round((desWidth - srcWidth) * interpolation);
			final int nb = Math.round((desHeight - srcHeight) * interpolation);
			frame_p.leftMargin = srcLeft+nl;
			frame_p.topMargin = srcTop+nt;
			frame_p.width = srcWidth+nr;
			frame_p.height = srcHeight+nb;
		}
	}

	public void changeFocusPos(View v) {

		if (v != null) {
			if(frame_p==null){
				frame_p = (FrameLayout.LayoutParams) this.getLayoutParams();
			}
			v.getLocationOnScreen(location);
			if (location[0] > 1600) {
				location[0] = 1444;
			}else if(location[0]==0){
				v.getLocationOnScreen(location);
			}
			// The previous destination becomes the source, so a new move starts from where the
			// last one was aimed, even if that move had not finished.
			srcLeft = desLeft;
			srcTop = desTop;
			srcWidth = desWidth;
			srcHeight = desHeight;

			// Destination gets the same padding and x, y, w, h offsets as initStartPosition(View).
			desLeft = location[0]-shaderSize+x;
			desTop = location[1]-shaderSize+y;
			desWidth = v.getWidth() + shaderSize*2+w;
			desHeight = v.getHeight() +shaderSize*2+h;
			
			timeTotal = animDuration;//移动动画执行时间
			timePassed = 0;
			// updateRect measures elapsed time from this start and compares it with timeTotal.
			animStart = new Date().getTime();
			startFocus();
		}

	}

	private void startFocus() {
		isAnimPlaying = true;
		this.postInvalidate();
	}

}
