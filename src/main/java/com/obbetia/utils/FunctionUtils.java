/*
 * Groups stateless helpers for streams, hex text, USB file lookup and the Wi-Fi MAC address.
 */
package com.obbetia.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FunctionUtils {

	/**
	 * Where USB drives are mounted: the shared storage itself and each volume under these folders.
	 */
	private static final String[] USB_ROOTS = { "/storage", "/mnt/usb_storage", "/mnt/media_rw", "/mnt" };

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		try {
			// read returns -1 at the end of the stream. Each chunk may fill the buffer only in
			// part, so only count bytes are copied.
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// The stream is closed even when a read throws.
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Two hex digits for the byte, e.g. (byte) 0xBE gives "BE", or "be" when isUpperCase is false.
	 */
	public static String changeByte16toString(byte b, boolean isUpperCase) {
		// Masking with 0xFF stops sign extension: (byte) 0xBE is -66, masked it is 190, and it
		// prints as be.
		String hex = String.format("%02x", b & 0xFF);
		return isUpperCase ? hex.toUpperCase() : hex;
	}

	/**
	 * Full path of the first file with this name at the top of a USB volume; "" when there is none.
	 */
	public static String findFileOnUSB(String fileName) {
		// The top of shared storage is checked before the USB roots.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (file.isFile()) {
			return file.getAbsolutePath();
		}
		for (String root : USB_ROOTS) {
			// listFiles returns null for a missing or unreadable folder, which is then skipped.
			File[] volumes = new File(root).listFiles();
			if (volumes == null) {
				continue;
			}
			for (File volume : volumes) {
				file = new File(volume, fileName);
				if (file.isFile()) {
					return file.getAbsolutePath();
				}
			}
		}
		return "";
	}

	/**
	 * "RRGGBB" to its bytes, e.g. "FF8000" gives {-1, -128, 0}.
	 */
	public static byte[] hexStr2Bytes(String hex) {
		// Two characters make one byte; an odd last character is ignored, and non-hex text throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Values above 127 wrap when cast: 0x80 parses to 128 and becomes -128.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * MAC address of this box's Wi-Fi interface, as WifiManager reports it.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
