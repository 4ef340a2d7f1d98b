/*
 * Keeps one DownloadManager for the process, created on the first call and returned unchanged on
 * every later call.
 */
package com.lidroid.xutils.download;

import android.content.Context;

/** Hands out the one DownloadManager that downloads the service apps' APKs. */
public class DownloadService {

	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context appContext) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}
}
