/*
 * Shows decoded video frames and plays their audio in a single view. When the device supports GL
 * rendering, YUV planes go to a YuvRenderer through setVideoData and are drawn on demand.
 * Otherwise RGB pixels are copied into a bitmap and drawn onto the surface canvas by setRenderRgb.
 * setVideoSize stores the stream dimensions, resets the zoom frame, schedules a layout that also
 * starts audio, and sizes the renderer or bitmap. Frames and audio are accepted only while both
 * the surface flag and the layout flag are set. In GL mode, one-finger drags and two-finger
 * pinches move and scale mViewDst between one and four times the view width.
 */
package com.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.bean.VideoDef;
import com.example.evdavel_app_sdk.R;
import com.sdk.audio.AudioPlayer;
import com.sdk.util.CPUUtils;
import com.sdk.util.LogUtils;
import com.sdk.util.Utils;

public class YuvPlayView  extends GLSurfaceView {

	protected AudioPlayer mAudioPlayer = new AudioPlayer();
	/**
	 * Evaluated once when the class loads, so every instance takes the same GL or canvas path.
	 */
	public static final boolean isSupportOpengl = CPUUtils.IsSupportGLRender();
    private YuvRenderer mYUVRender = null;
	private Bitmap mRenderBitmap = null;
	private int mStreamWidth = 0, mStreamHeight = 0;
	/**
	 * Width-to-height ratio that onMeasure uses until a stream size is known; an XML attribute or
	 * setPlayRatio can replace it.
	 */
	private float mStreamRatio = VideoDef.STREAM_RATIO_LD; //4:3
	/**
	 * mIsSurfaceOk is true between surfaceCreated and surfaceDestroyed. mIsLayoutOk is true once
	 * the renderer or bitmap has the stream size. mAudioWasPlaying carries audio state from detach
	 * to the next attach.
	 */
	private boolean mIsLayoutOk = false, mIsSurfaceOk = false, mAudioWasPlaying = false;
	/**
	 * mViewDst is the destination rectangle that frames are drawn into, and zooming and dragging
	 * change it; mViewLayout keeps the unzoomed view bounds that reset restores.
	 */
	private Rect mViewDst = new Rect(), mViewLayout = new Rect();

	public static final int MSG_REQUEST_LAYOUT = 1;
	public static final int MSG_INVALID_BITMAP = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REQUEST_LAYOUT) {
				requestLayout();
				// Audio playback first starts here, after a stream size has been set.
				mAudioPlayer.startPlay();
			}
		}
	};

	public YuvPlayView(Context context) {
		super(context);
		Init(context, null);
	}

	public YuvPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context, attrs);
	}

	@SuppressLint("HandlerLeak")
	private void Init(Context context, AttributeSet attrs) {
		initAttrs(attrs);
		// Assigned before both branches use it; the field itself is declared further down.
		mHolder = getHolder();
		if(isSupportOpengl){
			//设置为openGl版本2 
	        setEGLContextClientVersion(2);
	        mHolder.setFormat(PixelFormat.RGB_565);
	        mYUVRender = new YuvRenderer(getContext());
	        mYUVRender.setViewRect(mViewDst);
	        setRenderer(mYUVRender);
	        //设置为脏模式,只有当调用requestRender方法时渲染
	        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	        // Runs at construction, before any layout, while mViewDst and the view width are still
	        // zero; the zoom range is therefore 0 until the real surfaceChanged arrives.
	        surfaceChanged(mHolder, PixelFormat.RGB_565, mViewDst.right, mViewDst.bottom);
	        requestRender();
		} else{
			// In the canvas path, surface callbacks keep mIsSurfaceOk current for setRenderRgb.
			mHolder.addCallback(this);
		}
	}

	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			// Values are read by index, so indices 0 and 1 must match the order of the ratio and
			// gesture attributes in the YuvPlayView styleable.
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.YuvPlayView);
			try {
				mStreamRatio = a.getFloat(0, mStreamRatio);
				mGestureEnabled = a.getBoolean(1, true);
			} finally {
				a.recycle();
			}
		}
	}

	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	if(isSupportOpengl){
			try {
				// The zoom range is recomputed from the current width before the frame is reset
				// and the renderer is told the new size.
				setZoomRange();
				reset();
				super.surfaceChanged(holder, format, w, h);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    	if(isSupportOpengl){
			try {
				super.surfaceCreated(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	} else {
    		mHolder.setFormat(PixelFormat.RGB_565);
    	}
		mIsSurfaceOk = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			super.surfaceDestroyed(holder);
		} catch (Exception e) {}
		mIsSurfaceOk = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The audio released at detach plays again if it was playing (or about to) then.
		if (mAudioWasPlaying) mAudioPlayer.startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A pending layout message would start the audio after detach; it plays at attach instead.
		mAudioWasPlaying = mAudioPlayer.release() || mHandler.hasMessages(MSG_REQUEST_LAYOUT);
		mHandler.removeMessages(MSG_REQUEST_LAYOUT);
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Both rectangles cover the whole view from the origin; after a layout the zoom and drag
		// state starts over.
		mViewLayout.left = mViewDst.left = 0;
		mViewLayout.top = mViewDst.top = 0;
		mViewLayout.right = mViewDst.right = getWidth();
		mViewLayout.bottom = mViewDst.bottom = getHeight();
		if(isSupportOpengl && mYUVRender != null) {
			mYUVRender.setViewRect(mViewDst);
		}
	}

    private int measuredWidth;
    private int measuredHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a dimension given as AT_MOST shrinks to keep the aspect ratio; EXACTLY on both
		// sides, or UNSPECIFIED, keeps the sizes as given.
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		float ratio = mStreamRatio;
		if ( widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.AT_MOST ) {
			int h = 0;
			if (mStreamWidth == 0 || mStreamHeight == 0) {
				ratio = mStreamRatio;
				h = (int) (width / ratio);
			} else {
				ratio = (float) mStreamWidth/mStreamHeight;
				// Example: width EXACTLY 1080, stream 1280x720, so h = 720*1080/1280 = 607, and
				// the height becomes 607 when the limit is larger.
				h = (int) (mStreamHeight * width / mStreamWidth);
			}
			if (h < height) {
				height = h;
			}
		} else if ( widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.EXACTLY ) {
			int w = 0;
			if (mStreamWidth == 0 || mStreamHeight == 0) {
				ratio = mStreamRatio;
				w = (int) (height * ratio);
			} else {
				ratio = (float) mStreamWidth/mStreamHeight;
				w = (int) (mStreamWidth * height / mStreamHeight);
			}
			if (w < width) {
				width = w;
			}
		} else if ( widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST ) {
			if (mStreamWidth != 0 && mStreamHeight != 0) {
				ratio = (float) mStreamWidth/mStreamHeight;
			}
			// Example: both dimensions AT_MOST 1000, stream 640x480, ratio 1.333, rh = 750 < 1000,
			// so the view measures 1000x750.
			int rh = (int) (width / ratio);
			if ( rh < height ) {
				height = rh;
			} else {
				width = (int) (height * ratio);
			}
		}
		measuredWidth = width;
		measuredHeight = height;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public Bitmap getSnapBitmap() {
		return getSnapBitmap(-1, -1);
	}

	/**
	 * In the canvas path a non-positive size means the stream size; the GL path passes the
	 * arguments to the renderer unchanged.
	 */
	public Bitmap getSnapBitmap(int bmpWidth, int bmpHeight) {
		Bitmap bmRet = null;
		if(isSupportOpengl){
			if(mYUVRender != null) bmRet = mYUVRender.syncSnapShot(bmpWidth,bmpHeight);
		} else {
			if(mRenderBitmap != null){
				if (bmpWidth <= 0) bmpWidth = mStreamWidth;
				if(bmpHeight <= 0) bmpHeight = mStreamHeight;
				// Locking the bitmap keeps setRenderRgb from rewriting pixels while they are being
				// copied.
				synchronized (mRenderBitmap){
					bmRet = Utils.zoomPic(mRenderBitmap, bmpWidth, bmpHeight);
				}
			}
		}
		return bmRet;
	}

	public Point getVideoSize(){
		return new Point(mStreamWidth, mStreamHeight);
	}

	public void setVideoSize(int width, int height){
		// A repeated identical size is ignored, so it neither resets the zoom nor restarts audio.
		if (mStreamWidth != width || mStreamHeight != height) {
			mStreamWidth = width;
			mStreamHeight = height;
			reset();
			mHandler.sendEmptyMessage(MSG_REQUEST_LAYOUT);
			SetRenderWH();
		}
	}

	private SurfaceHolder mHolder;
	
	public void SetRenderWH(){
		if(isSupportOpengl){
			if(mYUVRender != null && mStreamWidth > 0 && mStreamHeight > 0){
		        // Cleared first so setVideoData drops frames until the GL thread has applied the
		        // new size through queueEvent.
		        mIsLayoutOk = false;
		        queueEvent(new Runnable(){
					public void run() {
						mYUVRender.SetRenderWH(mStreamWidth, mStreamHeight);
						mIsLayoutOk = true;
					}
				});
			}
		} else {
			// Both stream dimensions must be positive, or createBitmap throws.
			mRenderBitmap = Bitmap.createBitmap(mStreamWidth, mStreamHeight, Bitmap.Config.ARGB_8888);
	        mIsLayoutOk = true;
		}
	}
	public void switchAudio(boolean isOpen){
		if(mAudioPlayer != null){
			if(isOpen) mAudioPlayer.startPlay();
			else mAudioPlayer.stopPlay();
		}
	}

	public void setRenderRgb(int[] dataRgb) {
		if(!isSupportOpengl && mIsSurfaceOk && mIsLayoutOk && mHolder != null && mRenderBitmap != null) {
			synchronized (mRenderBitmap){
				// dataRgb must hold at least width*height ARGB ints, with the row stride equal to
				// the stream width.
				mRenderBitmap.setPixels(dataRgb, 0, mStreamWidth, 0, 0, mStreamWidth, mStreamHeight);
				Canvas canvas = mHolder.lockCanvas();
				if(canvas != null && mRenderBitmap != null){
					// The whole stream frame is scaled into mViewDst, so zoom changes the drawn
					// size.
					canvas.drawBitmap(mRenderBitmap, new Rect(0, 0, mStreamWidth, mStreamHeight), mViewDst, null);
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	public void setVideoData(final byte[] y, final byte[] u, final byte[] v){
		if(isSupportOpengl && mIsSurfaceOk && mIsLayoutOk){
			if(mYUVRender != null){
				mYUVRender.setVideoData(y, u, v);
                requestRender();
			}
		}
	}

	public void setAudioData(byte[] buf, int size){
		if(mIsSurfaceOk && mIsLayoutOk && mAudioPlayer != null){
			mAudioPlayer.writeData(buf, size);
		}
	}

	// ----------- 以下为手势操作相关的代码 -----------

	public enum Mode {
		NONE, DRAG, ZOOM
	}

	/**
	 * These bound mViewDst.right: mMin is the view width and mMax is maxScale times that width.
	 */
	private float mMax;
	private float mMin;

	private float maxScale;

	private Mode mode = Mode.NONE;
	/**
	 * Parent-relative bounds are captured at the first touch dispatch, with -1 meaning not yet
	 * captured; reset clears them so they are captured again.
	 */
	private int mOriginLeft = -1;
	private int mOriginRight = -1;
	private int mOriginBottom = -1;
	private int mOriginTop = -1;

	private float lastX = 0, lastY = 0;
	private float dx;
	private float dy;

	/**
	 * Set by setScale when a zoom step makes the frame span the original bounds vertically or
	 * horizontally; dragging moves the frame only when one of them is set.
	 */
	private boolean isControlV = false;
	private boolean isControlH = false;
	private Point dstCenterPoint;
	private float mBeforeLength;
	private float mAfterLength;
	private float mScale;
	private Point dstNewCenterPoint;
	private int mStartX;
	private int mStartY;

	private boolean mGestureEnabled = true;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOriginBottom == -1) {
			mOriginBottom = getBottom();
			mOriginLeft = getLeft();
			mOriginRight = getRight();
			mOriginTop = getTop();
		}
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In GL mode with gestures on, every event is consumed and super never sees it, so clicks
		// are delivered through mOnClickListener instead.
		if(!isSupportOpengl || ! mGestureEnabled) return super.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			onTouchDown(event);
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN: {
			onPointerDown(event);
			break;
		}

		case MotionEvent.ACTION_UP:
		// Lifting any finger ends both dragging and zooming.
		case MotionEvent.ACTION_POINTER_UP:
			mode = Mode.NONE;
			break;

		case MotionEvent.ACTION_MOVE: {
			onTouchMove(event);
			break;
		}
		default:
			mode = Mode.NONE;
			break;

		}

		return true;
	}

	public Mode getMode() {
		LogUtils.e(false, mode.toString());
		return mode;
	}

	private OnClickListener mOnClickListener = null;
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Kept so onTouchDown can call the listener directly, because the GL touch path bypasses
		// the normal click handling.
		mOnClickListener = l;
		super.setOnClickListener(l);
	}

	private void onTouchDown(MotionEvent event) {
		mode = Mode.DRAG;
		mStartX = (int) event.getX();
		mStartY = (int) event.getY();
		lastX = mStartX;
		lastY = mStartY;
		if (mOnClickListener != null){
			// Fires on each first-finger down, including the start of a drag.
			mOnClickListener.onClick(this);
		}
	}

	private void onPointerDown(MotionEvent event) {
		// Only the second finger starts a zoom; further pointers leave the mode unchanged.
		if (event.getPointerCount() == 2) {
			mode = Mode.ZOOM;
			mBeforeLength = getDistance(event);
		}
	}

	private void onTouchMove(MotionEvent event) {
		float left = 0;
		float top = 0;
		if (mode == Mode.DRAG) {

			if (isControlH || isControlV) {
				dx = event.getX() - lastX;
				// The vertical delta is negated, matching the flipped Y in setScale.
				dy = -(event.getY() - lastY);
				left = dx + mViewDst.left;
				top = dy + mViewDst.top;
			}

			// With a view width of 1000 and mViewDst.right of 2000, left cannot go below -1000;
			// setFrame then caps left and top at 0.
			if (left < getWidth() - mViewDst.right) {
				left = getWidth() - mViewDst.right;
			}
			if (top < getHeight() - mViewDst.bottom) {
				top = getHeight() - mViewDst.bottom;
			}
			if (isControlH || isControlV) {
				setFrame(left, top, mViewDst.right, mViewDst.bottom);
			}
		} else if (mode == Mode.ZOOM) {
			mAfterLength = getDistance(event);
			dstNewCenterPoint = new Point(getWidth() / 2, getHeight() / 2);
			float gapLength = mAfterLength - mBeforeLength;
			// A 5-pixel dead zone filters jitter. Updating mBeforeLength makes each step
			// incremental: a spread from 200 to 220 applies a scale of 1.1.
			if (Math.abs(gapLength) > 5) {
				mScale =  mAfterLength / mBeforeLength;
				setScale(mScale);
				mBeforeLength = mAfterLength;
				if(mViewDst.right == mMin) return;
			}
		}
		lastX = event.getX();
		lastY = event.getY();
	}

	private float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void setScale(float scale) {
		// Example: right 1000 and scale 1.1 give disX = 50 on each side.
		int disX = (int) (mViewDst.right * Math.abs(1 - scale)) / 2;
		int disY = (int) (mViewDst.bottom * Math.abs(1 - scale)) / 2;
		int left, top, right, bottom;
		// The frame grows only while right is at most mMax, and shrinks only while right is at
		// least mMin; any other case leaves the frame unchanged.
		if (scale > 1 && mViewDst.right <= mMax) {
			left = mViewDst.left - disX;
			top = mViewDst.top - disY;
			right = mViewDst.right + disX;
			bottom = mViewDst.bottom + disY;
			if (top <= mOriginTop && bottom >= mOriginBottom) {
				isControlV = true;
			} else {
				isControlV = false;
			}
			if (left <= mOriginLeft && right >= mOriginRight) {
				isControlH = true;
			} else {
				isControlH = false;
			}
			// left and top are replaced by the old values shifted by the offset between the frame
			// center and the view center, while right and bottom keep the grown values.
			dstCenterPoint = getRectCenterPoint();
			int dx = dstNewCenterPoint.x - dstCenterPoint.x;
			int dy = dstCenterPoint.y - dstNewCenterPoint.y;// Android 坐标系不同 ， Y
			left = mViewDst.left + dx;
			top = mViewDst.top + dy;
		}else if (scale < 1 && mViewDst.right >= mMin) {
			left = mViewDst.left + disX;
			top = mViewDst.top + disY;
			right = mViewDst.right - disX;
			bottom = mViewDst.bottom - disY;
		}else{
			return;
		}

		// The frame is never allowed to end inside the view.
		if (bottom < getHeight()) {
			bottom = getHeight();
		}
		if (right < getWidth()) {
			right = getWidth();
		}
		if(setFrame(left, top, right, bottom)){
			setScaleText(mViewDst.right, getWidth(), 0);
		}
	}

	/**
	 * 判断是否符合设置的参数范围内，符合就设置
	 *
	 * @return 是否成功
	 */
	private boolean setFrame(float left, float top, int right, int bottom) {
		boolean state = false;
		if (check(left, top, right, bottom)) {
			// A zero right or bottom falls back to the view size.
			if (right == 0 || bottom == 0) {
				right = getWidth();
				bottom = getHeight();
			}
			// Rejected when either the new or the current right edge is outside the range; here
			// right equal to mMax is also rejected.
			if (right >= mMax || right < mMin || mViewDst.right > mMax || mViewDst.right < mMin) {
				return state;
			}
			// Clamping left and top to at most 0 keeps a gap from opening at the top-left of the
			// view.
			if (left > 0) {
				left = 0;
			}
			if (top > 0) {
				top = 0;
			}
            // The frame may grow to the zoom range: four times the view's width and height.
            if (right <= mMax && bottom <= getHeight() * maxScale) {
                mViewDst.left = Math.round(left);
                mViewDst.top = Math.round(top);
                mViewDst.right = right;
                mViewDst.bottom = bottom;
                requestRender();
                state = true;
            }
        }
		return state;
	}

	public void reset() {
		// Restores the layout bounds, undoing any zoom or drag.
		mViewDst.left = mViewLayout.left;
		mViewDst.top = mViewLayout.top;
		mViewDst.right = mViewLayout.right;
		mViewDst.bottom = mViewLayout.bottom;
		mOriginBottom = -1;
		mOriginLeft = -1;
		mOriginRight = -1;
		mOriginTop = -1;
	}

	public void setScaleText(int right, float width, int textRight) {
		float scale = (float) right / width;
		if (scale > maxScale) {
		}
	}

	public void setZoomRange() {
		// With a width of 1080, mMax is 4320 and mMin is 1080.
		maxScale = 4;
		mMax = getWidth() * maxScale;
		mMin = getWidth();
	}

	/**
	 * @return 是否在规定范围内， true代表符合，false 代表不符合
	 */
	public boolean check(float left, float top, int right, int bottom) {
		Rect rect = new Rect();
		rect.left = Math.round(left);
		rect.top = Math.round(top);
		rect.right = right;
		rect.bottom = bottom;
		boolean state;
		// Only the right edge is tested, against the inclusive range from mMin to mMax.
		if (rect.right > mMax || rect.right < mMin) {
			state = false;
		} else {
			state = true;
		}
		return state;
	}

	private Point getRectCenterPoint() {
		// The sum is divided as an int before widening, so halves are dropped: (0+1081)/2 gives
		// 540.
		float x = (mViewDst.left + mViewDst.right) / 2;
		float y = (mViewDst.top + mViewDst.bottom) / 2;
		return new Point(Math.round(x), Math.round(y));
	}

	// 设置是否开启手势
	public void setGestureEnabled(boolean b) {
		mGestureEnabled = b;
	}

	public void setPlayRatio(float ratio) {
    	// Ratios outside (0, 10) are ignored and the previous one is kept, so onMeasure never
    	// divides by zero.
    	if (0. < ratio && ratio < 10.) {
			mStreamRatio = ratio;
		}
	}
}
