/*
 * Static helpers: a null-safe collection check, saving a bitmap to a file, scaling a bitmap into a
 * new one, and reading a text file whole or by its first line.
 */
package com.sdk.util;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;

public class Utils {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * Returns the result of compress, so false also means the bitmap could not be written in that
	 * format. The file is created or truncated even then, and the stream is closed on every path.
	 */
	public static boolean savePic(String path, Bitmap bm, Bitmap.CompressFormat format) {
		if (path == null || bm == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 100 is the highest setting; PNG is lossless and ignores it.
			return bm.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Always a new bitmap, so the caller's bitmap may go on changing.
	 */
	public static Bitmap zoomPic(Bitmap bm, int width, int height) {
		if (bm == null || width <= 0 || height <= 0) {
			return null;
		}
		if (bm.getWidth() == width && bm.getHeight() == height) {
			// At the same size bm is copied rather than returned, which keeps the new-bitmap rule;
			// the copy is immutable.
			return bm.copy(bm.getConfig(), false);
		}
		// The last argument, true, turns on bilinear filtering while scaling.
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * With firstLine only the first line is returned, else every line ending with "\r\n".
	 * Null when the file cannot be read.
	 */
	public static String read(String path, boolean firstLine) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			if (firstLine) {
				// Returns null when the file is empty, since readLine gives null at end of file.
				return reader.readLine();
			}
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Line ends become \r\n, so a file with \n endings grows by one byte per line, and
				// a last line without an ending gains one.
				sb.append(line).append("\r\n");
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
