/*
 * Starts an APK download and mirrors its progress on a RoundProgressBar. It reports the outcome to
 * a Handler as a message first, then to the caller's optional RequestCallBack. Every call to
 * addNewDownload builds its own HttpUtils, so downloads share no state through this class.
 */
package com.lidroid.xutils.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obbetia.view.RoundProgressBar;

import java.io.File;

/**
 * Downloads an APK through HttpUtils, moves the ring, then tells the handler DOWNLOAD_FINISH with
 * the file's "path" or DOWNLOAD_ERROR, both with the caller's "position" in the message's data.
 */
public class DownloadManager {
	private static final String TAG = "smarthome_tv";
	/**
	 * Values the handler sees in Message.what: 0 on success, 1 on failure.
	 */
	private static final int DOWNLOAD_FINISH = 0;
	private static final int DOWNLOAD_ERROR = 1;

	public void addNewDownload(String url, final String fileName, String target,
			boolean autoResume, boolean autoRename, final RequestCallBack<File> callback,
			final RoundProgressBar progressBar, final Handler handler, final int position)
			throws DbException {
		new HttpUtils().download(url, target, autoResume, autoRename, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				progressBar.setProgress(0);
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// A total of zero or less, as when the size is unknown, leaves the ring unchanged
				// and avoids dividing by zero. Otherwise, for example, 500 of 2000 bytes with max
				// 100 gives 500*100/2000 = 25, computed in long before the cast.
				if (total > 0) {
					progressBar.setProgress((int) (current * progressBar.getMax() / total));
				}
				if (callback != null) {
					callback.onLoading(total, current, isUploading);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Log.d(TAG, "download " + fileName + " done");
				Bundle bundle = new Bundle();
				bundle.putString("path", responseInfo.result.getPath());
				bundle.putInt("position", position);
				// The handler is told before the caller's own onSuccess runs.
				Message message = handler.obtainMessage(DOWNLOAD_FINISH);
				message.setData(bundle);
				handler.sendMessage(message);
				if (callback != null) {
					callback.onSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "download " + fileName + " failed: " + msg);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				Message message = handler.obtainMessage(DOWNLOAD_ERROR);
				message.setData(bundle);
				handler.sendMessage(message);
				if (callback != null) {
					callback.onFailure(error, msg);
				}
			}
		});
	}
}
