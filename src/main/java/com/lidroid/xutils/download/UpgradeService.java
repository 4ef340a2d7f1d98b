/*
 * Downloads the APK named by an intent's path extra into the cache directory and installs it only
 * when it is signed like this app. onCreate fixes the target file as cacheDir/smarthome.apk.
 * onHandleIntent deletes any earlier file there and starts an xUtils download. The success
 * callback checks the signer, then picks an install route by whether the app is in the foreground.
 */
package com.lidroid.xutils.download;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obbetia.setting.SMUpdateStatusActivity;
import com.smarthome.tools.InstallUtils;

import java.io.File;

public class UpgradeService extends IntentService {
	private static final String TAG = "smarthome_tv";
	private String target;

	public UpgradeService() {
		super("UpgradeService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every download goes to this same file, so only one APK is kept at a time.
		target = getCacheDir() + "/"
				+ ApkUpdate.UPDATE_SERVERAPK;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "intent   onStartCommand   "+intent);
		return super.onStartCommand(intent, flags, startId);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}

	public void download(String path, String target) {
		HttpUtils http = new HttpUtils();
		http.download(path, target, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						Log.d(TAG, "!!!!!!!!!!!" + "mUpgradeManager   temp  current  showFloatDownloadingIco();  ");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Log.d(TAG, "mUpgradeManager   temp  current  " + current + "   total   " + total);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Log.d(TAG, "!!!!!!!!!!!"+"mUpgradeManager  success  ");
						// As on the update screen, only a package signed like this app is installed.
						if (!SMUpdateStatusActivity.hasSameSigner(UpgradeService.this, target)) {
							InstallUtils.deleteFile(target);
							return;
						}
						// In the foreground InstallUtils.update is called with only the service;
						// otherwise InstallUtils.silenceInstall receives the downloaded file's
						// path.
						if (InstallUtils.isAppOnForeground(UpgradeService.this)) {
							InstallUtils.update(UpgradeService.this);
						}else{
							InstallUtils.silenceInstall(target);
						}
					}

					// Failures are dropped; a partial file stays at target until the next request
					// deletes it.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Requests with no path or a blank one are ignored; a path of "  " trims to empty.
		if(intent!=null){
			String path = intent.getStringExtra("path");
			if(path!=null&&!"".equals(path.trim())){
				if(null != target){
					// Deleting first makes each request start a fresh download rather than resume
					// a file left by an earlier one.
					InstallUtils.deleteFile(target);
					download(path, target);
				}	
			}	
		}		
	}
}
