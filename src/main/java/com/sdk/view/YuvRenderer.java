/*
 * A GLSurfaceView renderer for planar YUV video. A producer thread passes the frame size and the
 * Y, U and V planes in through synchronized setters. On the GL thread, onDrawFrame uploads the
 * planes as three luminance textures and draws one quad whose fragment shader converts them to
 * RGB. Snapshots use a separate lock: syncSnapShot raises a flag and waits, and the next
 * onDrawFrame reads the framebuffer back into a bitmap and notifies the waiter. Calling
 * SetRenderWH hides the current frame until setVideoData delivers a new one.
 */
package com.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.sdk.util.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames (a width x height Y plane, U and V planes of half the width and height) as
 * textures converted to RGB by a fragment shader, into the view rectangle (x, y, width, height).
 */
public class YuvRenderer implements GLSurfaceView.Renderer {

	/**
	 * Passes clip-space positions through unchanged and hands the texture coordinates on to the
	 * fragment stage.
	 */
	private static final String VERTEX_SHADER =
		"attribute vec4 aPosition;\n" +
		"attribute vec2 aTexCoord;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_Position = aPosition;\n" +
		"  vTexCoord = aTexCoord;\n" +
		"}\n";
	/**
	 * Each plane is sampled from the red channel of its texture, and U and V are centered by
	 * subtracting 0.5. For example, y = 0.5 with u = v = 0.5 in the texture (0 after centering)
	 * gives mid grey (0.5, 0.5, 0.5).
	 */
	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"varying vec2 vTexCoord;\n" +
		"uniform sampler2D texY;\n" +
		"uniform sampler2D texU;\n" +
		"uniform sampler2D texV;\n" +
		"void main() {\n" +
		"  float y = texture2D(texY, vTexCoord).r;\n" +
		"  float u = texture2D(texU, vTexCoord).r - 0.5;\n" +
		"  float v = texture2D(texV, vTexCoord).r - 0.5;\n" +
		"  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
		"}\n";
	// x, y, s, t for a triangle strip; the first image row is at the top.
	private static final float[] QUAD = {
		-1f, -1f, 0f, 1f,
		 1f, -1f, 1f, 1f,
		-1f,  1f, 0f, 0f,
		 1f,  1f, 1f, 0f,
	};
	/**
	 * How long syncSnapShot waits for a draw to serve its request.
	 */
	private static final long SNAP_TIMEOUT_MS = 1000;

	/**
	 * A direct buffer in native byte order, because glVertexAttribPointer reads client memory
	 * outside the Java heap.
	 */
	private final FloatBuffer mQuad;
	/**
	 * Texture names for the Y, U and V planes, indexed 0 to 2 in step with mSamplers and the
	 * texture units.
	 */
	private final int[] mTextures = new int[3];
	private final int[] mSamplers = new int[3];
	private int mProgram, mPositionLoc, mTexCoordLoc;
	private Rect mViewRect = new Rect();
	private int mSurfaceWidth, mSurfaceHeight;
	private int mVideoWidth, mVideoHeight;
	/**
	 * Plane copies reused from frame to frame and reallocated only when a plane grows; onDrawFrame
	 * reads them under the same monitor.
	 */
	private ByteBuffer mY, mU, mV;
	/**
	 * True once data has arrived for the current video size; drawing and snapshots are skipped
	 * while it is false.
	 */
	private boolean mHasFrame = false;

	/**
	 * Guards mSnapRequest and mSnapBitmap, and is the monitor that syncSnapShot waits on and
	 * onDrawFrame notifies.
	 */
	private final Object mSnapLock = new Object();
	private boolean mSnapRequest = false;
	private Bitmap mSnapBitmap = null;

	public YuvRenderer(Context context) {
		// Four bytes per float, so the 16 floats take 64 bytes.
		mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mQuad.put(QUAD).position(0);
	}

	/**
	 * The rectangle is kept, so later changes to it apply at the next frame.
	 */
	public void setViewRect(Rect rect) {
		mViewRect = rect;
	}

	/**
	 * Only records the size; the textures take it at the next upload, because glTexImage2D
	 * redefines them every frame.
	 */
	public synchronized void SetRenderWH(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		mHasFrame = false;
	}

	public synchronized void setVideoData(byte[] y, byte[] u, byte[] v) {
		// The planes are copied, so the caller may reuse its arrays as soon as this returns.
		mY = copy(mY, y);
		mU = copy(mU, u);
		mV = copy(mV, v);
		mHasFrame = true;
	}

	private static ByteBuffer copy(ByteBuffer buf, byte[] data) {
		// A smaller frame reuses the larger buffer. clear resets the position and limit so put
		// starts at 0, and position(0) then rewinds the buffer for glTexImage2D.
		if (buf == null || buf.capacity() < data.length) {
			buf = ByteBuffer.allocateDirect(data.length);
		}
		buf.clear();
		buf.put(data).position(0);
		return buf;
	}

	/**
	 * Waits for the next drawn frame and returns it as shown, scaled to width x height (the
	 * video size when not positive); null when no frame comes.
	 */
	public Bitmap syncSnapShot(int width, int height) {
		Bitmap bm;
		synchronized (this) {
			// With no frame nothing would be drawn to read back, so this returns at once instead
			// of waiting the full second.
			if (!mHasFrame) return null;
			if (width <= 0) width = mVideoWidth;
			if (height <= 0) height = mVideoHeight;
		}
		synchronized (mSnapLock) {
			// Cleared first, so a bitmap left from an earlier request cannot be returned.
			mSnapBitmap = null;
			mSnapRequest = true;
			try {
				// Must not be called on the GL thread: that thread would be the one to notify, so
				// the wait would always time out and return null.
				mSnapLock.wait(SNAP_TIMEOUT_MS);
			} catch (InterruptedException e) {
			}
			// A timeout or an interrupt leaves mSnapBitmap null, and the result is then null.
			mSnapRequest = false;
			bm = mSnapBitmap;
			mSnapBitmap = null;
		}
		// The read-back covers the whole surface. For example, with a 1280x720 surface and a
		// 640x360 video, syncSnapShot(0, 0) scales the 1280x720 capture down to 640x360.
		return bm == null ? null : Utils.zoomPic(bm, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on the GL thread each time a new EGL context is made, so the program and textures
		// are rebuilt then; ids from an old context are no longer valid.
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(mProgram);
		mPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
		mTexCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		mSamplers[0] = GLES20.glGetUniformLocation(mProgram, "texY");
		mSamplers[1] = GLES20.glGetUniformLocation(mProgram, "texU");
		mSamplers[2] = GLES20.glGetUniformLocation(mProgram, "texV");

		// One texture per plane. Linear filtering lets the half-size chroma planes stretch over
		// the quad, and clamping keeps samples at the edges from wrapping.
		GLES20.glGenTextures(3, mTextures, 0);
		for (int tex : mTextures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Kept for the full-surface clear and as the size of a snapshot read-back.
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The whole surface is cleared to black before the frame check, so the view shows black
		// when there is no frame.
		GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (!mHasFrame || mVideoWidth <= 0 || mVideoHeight <= 0) return;
			GLES20.glUseProgram(mProgram);
			// The planes are tightly packed; with the default alignment of 4, an odd width such as
			// 641, or its chroma width 321, would be read with padded rows.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			// The chroma size rounds up: a 641x361 video has 321x181 U and V planes.
			int cw = (mVideoWidth + 1) / 2, ch = (mVideoHeight + 1) / 2;
			upload(0, mY, mVideoWidth, mVideoHeight);
			upload(1, mU, cw, ch);
			upload(2, mV, cw, ch);
		}
		GLES20.glViewport(mViewRect.left, mViewRect.top, mViewRect.right, mViewRect.bottom);
		mQuad.position(0);
		// The stride is 16 bytes, that is 4 floats per vertex; positions are read from float 0 and
		// texture coordinates from float 2 of the same buffer.
		GLES20.glVertexAttribPointer(mPositionLoc, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		GLES20.glEnableVertexAttribArray(mPositionLoc);
		mQuad.position(2);
		GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		GLES20.glEnableVertexAttribArray(mTexCoordLoc);
		// Four vertices drawn as a triangle strip cover the quad with two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		synchronized (mSnapLock) {
			if (mSnapRequest) {
				// Read right after the draw and before GLSurfaceView swaps buffers, so the pixels
				// belong to this frame; if the surface size is unknown, the waiter gets null.
				mSnapBitmap = readPixels(mSurfaceWidth, mSurfaceHeight);
				mSnapLock.notifyAll();
			}
		}
	}

	private void upload(int index, ByteBuffer data, int width, int height) {
		// The plane index is also the texture unit (Y on unit 0, U on 1, V on 2), and the sampler
		// uniform is pointed at that same unit.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
		// GL_LUMINANCE copies each byte into red, green and blue, which is why the shader reads
		// only .r.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
		GLES20.glUniform1i(mSamplers[index], index);
	}

	// GL rows start at the bottom; bitmap rows at the top.
	private static Bitmap readPixels(int width, int height) {
		// Guards against a surface whose size has not been reported yet.
		if (width <= 0 || height <= 0) return null;
		ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
		byte[] rgba = new byte[width * height * 4];
		buf.get(rgba);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = (y * width + x) * 4;
				// Row y of the GL image goes to bitmap row height-1-y, and the RGBA bytes are
				// packed into opaque ARGB ints; for example, bytes 10, 20, 30 give 0xff0a141e.
				pixels[(height - 1 - y) * width + x] = 0xff000000 | (rgba[i] & 0xff) << 16
						| (rgba[i + 1] & 0xff) << 8 | (rgba[i + 2] & 0xff);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
