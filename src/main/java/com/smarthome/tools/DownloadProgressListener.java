/*
 * Callback contract through which a download reports its progress, either as downloaded and total
 * size or as a percentage of the total size, or reports failure with an error message.
 */
package com.smarthome.tools;

public interface DownloadProgressListener {

	/**
	 * Download progress
	 * 
	 * @param downloadSize
	 *            downloaded size
	 * @param totalSize
	 *            total size
	 */
	public void onDownloadSize(int downloadSize, int totalSize);

	public void onDownloadFailure(String error);

	/**
	 * Download percentage
	 * 
	 * @param percent
	 *            downloaded percentage
	 * @param totalSize
	 *            total size
	 */
	public void onDownloadPercent(int percent, int totalSize);

}
