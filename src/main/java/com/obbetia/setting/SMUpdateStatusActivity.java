/*
 * Shows the progress and result of an app update by swapping one fragment into status_container
 * according to a status code: 0 is downloading, 1 is success, 2 is failure with retry and 3 is
 * already current. The code and the APK URL come from intent extras, and the URL is kept in a
 * static field that the static UpdatingFragment reads to call download() on its activity.
 * download() saves the APK in the cache directory and reports progress, success or failure as
 * messages to mHandler. mHandler updates the static percent text or, on success, calls
 * InstallUtils.update only if the archive is signed like the installed app; otherwise it deletes
 * the file and shows the failure fragment. Retry in the failure fragment starts again from status
 * 0.
 */
package com.obbetia.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;
import com.smarthome.tools.InstallUtils;

import java.io.File;
import java.util.Arrays;

@SuppressLint("ValidFragment")
public class SMUpdateStatusActivity extends Activity {
	private FragmentManager fm;
	private int status = 0;
	private TextView update_status_tv;
	// 标识符
	private static final int DOWNLOADING = 0;
	private static final int DOWNLOAD_ERROR = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	/**
	 * This is static, so the static UpdatingFragment can read it, and a retry reuses the URL from
	 * the intent that opened the screen.
	 */
	private static String url="";
	/**
	 * This is assigned in UpdatingFragment.onCreateView and written by mHandler with the download
	 * percentage.
	 */
	static TextView percenttv ;
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // initFragment checks fm, so a download message arriving after destroy swaps in no
		 // fragment.
		 fm = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置横屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_status);
		fm = getFragmentManager();
		update_status_tv = (TextView) findViewById(R.id.update_status);
		// Without extras, initFragment is not called, so no fragment is shown, and url keeps
		// whatever value an earlier instance stored.
		if (getIntent() != null && getIntent().getExtras() != null) {
			status = getIntent().getIntExtra("update_status", 0);
			// commit() only schedules the transaction, so UpdatingFragment's onCreateView runs
			// after url is assigned on the next line.
			initFragment(status);
			url = getIntent().getStringExtra("update_appurl");
			
		}
		Log.d("dddd", "  onCreate  status  "+status+"  url   "+url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initFragment(int status) {
		// An unrecognised status leaves this single space as the label and leaves fragment null,
		// so nothing is replaced.
		String status_string = " ";
		Fragment fragment = null;
		switch (status) {
		case 0:
			status_string = getResources().getString(R.string.update_ing);
			fragment = new UpdatingFragment();
			break;
		case 1:
			status_string = getResources().getString(R.string.checkupdate);
			String message = getResources().getString(R.string.update_success);
			fragment = new Update_SuccessFragment(message);
			break;
		case 2:
			status_string = getResources().getString(R.string.update_failed);
			fragment = new UpdateFailedFragment();
			break;
		case 3:
			String message2 = getResources().getString(R.string.update_finish);
			status_string = getResources().getString(R.string.checkupdate);
			fragment = new Update_SuccessFragment(message2);
			break;
		}
		update_status_tv.setText(status_string);
		if (fragment != null && fm != null) {
			fm.beginTransaction().replace(R.id.status_container, fragment)
					.commit();
		}
	}

	/**
	 * Static, as FragmentManager requires; it reaches mHandler and download through getActivity().
	 */
	public static class UpdatingFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			  View rootView = inflater.inflate(
					R.layout.activity_update_status_updating, container, false);
			  ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.update_loading_bar);
			   percenttv = (TextView) rootView.findViewById(R.id.update_progress_precent);
			   if(url!=null&&!"".equals(url)){
				   if(!MyApplication.checkUpdate){
					   // The flag is set before the call, so a re-created fragment view does not
					   // start a second download while this one runs.
					   MyApplication.checkUpdate = true;
					   ((SMUpdateStatusActivity) getActivity()).download(url,  getActivity().getCacheDir()+"/"+SMSettingActivity.UPDATE_SERVERAPK,((SMUpdateStatusActivity) getActivity()).mHandler);
				   }
			   }
			   Log.d("ddddd", "   apkUpdate.doNewVersionUpdate();  ");
			  return rootView;
		}
	}

	/**
	 * The framework uses the no-argument constructor when it re-creates this fragment, and str
	 * then stays null because it is not saved in arguments.
	 */
	public static class Update_SuccessFragment extends Fragment {
		public Update_SuccessFragment() {

		}

		public Update_SuccessFragment(String str) {
			this.str = str;
		}

		private String str;
		private TextView update_status_over;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.activity_update_status_update_over, container,
					false);
			update_status_over = (TextView) rootView
					.findViewById(R.id.update_status_over);
			update_status_over.setText(str);
			return rootView;
		}
	}

	@SuppressLint("ValidFragment")
	public static class UpdateFailedFragment extends Fragment implements
			OnFocusChangeListener {
		private SHFocusFrame mSF;
		private FrameLayout floatLayout;
		private Button retrybn;
		String versionName = "";
		String appurl = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.activity_update_status_update_failed, container,
					false);
			mSF = new SHFocusFrame(getActivity(),
					80,
					(int) getResources().getDimension(R.dimen.DIMEN_24PX),
					(int) getResources().getDimension(R.dimen.DIMEN_24PX),
					(int) -getResources().getDimension(R.dimen.DIMEN_48PX),
					(int) -getResources().getDimension(R.dimen.DIMEN_48PX));
			mSF.setImgResource(R.drawable.focus1);

			floatLayout = (FrameLayout) rootView.findViewById(R.id.float_ui_update_failed);
			floatLayout.addView(mSF);
			retrybn = (Button) rootView.findViewById(R.id.update_failed_retrybn);
			retrybn.post(new Runnable() {

				@Override
				public void run() {
					mSF.initStartPosition(retrybn);
				}
			});
			retrybn.setOnClickListener(new OnClickListener() {

				// Status 0 swaps in a new UpdatingFragment, which downloads again from the static
				// url once MyApplication.checkUpdate has been cleared by the previous failure.
				@Override
				public void onClick(View v) {
					((SMUpdateStatusActivity) getActivity()).initFragment(0);
				}
			});
			return rootView;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mSF.changeFocusPos(v);
		}

	}

	
	// 文件下载
	
	public void download(String path,String target,Handler mHandler) {

		HttpUtils http = new HttpUtils();
		http.download(path, target, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// 更新进度条
						Message message = new Message();
						Bundle bundle = new Bundle();
						// The percentage is computed in long arithmetic before the cast, so 512 of
						// 2048 bytes gives (100*512)/2048 = 25.
						bundle.putInt("position", (int) ((100*current)/total));
						message.setData(bundle);
						message.what = DOWNLOADING;
						mHandler.sendMessage(message);
						Log.d("ddddd", "    (int)((100*current)/total)  "+(int) ((100*current)/total)+"%");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(
							ResponseInfo<File> responseInfo) {
						// 下载完成
						Message message = new Message();
						Bundle bundle = new Bundle();
						// Values 101 and 102 lie outside the 0–100 progress range; mHandler reads
						// position only for DOWNLOADING messages.
						bundle.putInt("position", 101);
						message.setData(bundle);
						message.what = DOWNLOAD_SUCCESS;
						mHandler.sendMessage(message);
						// Clearing the flag lets the next update-now delete the cached file and
						// lets UpdatingFragment start a new download.
						MyApplication.checkUpdate = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("position", 102);
						message.setData(bundle);
						message.what = DOWNLOAD_ERROR;
						mHandler.sendMessage(message);
						MyApplication.checkUpdate = false;
						Log.d("ddddd", "   percenttv.setVisibility(View.GONE);  ");
					}
				});
	
	}
	/**
	 * This field is initialised while the activity is constructed on the main thread, so
	 * handleMessage runs there and can update views.
	 */
	Handler mHandler = new Handler() {
		int position;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				position = msg.getData().getInt("position");
				percenttv.setVisibility(View.VISIBLE);
				percenttv.setText(position + "%");
				Log.d("dddd", "msg.getData()  position   "+ position);
				break;
			case DOWNLOAD_SUCCESS:
				String apkPath = getCacheDir() + "/" + SMSettingActivity.UPDATE_SERVERAPK;
				// The downloaded archive is installed only if its signatures match the installed
				// app's; otherwise the file is removed and the failure fragment is shown.
				if (!hasSameSigner(SMUpdateStatusActivity.this, apkPath)) {
					InstallUtils.deleteFile(apkPath);
					initFragment(2);
					percenttv.setVisibility(View.GONE);
					break;
				}
				initFragment(1);
				InstallUtils.update(SMUpdateStatusActivity.this);
				break;
			case DOWNLOAD_ERROR:
				initFragment(2);
				percenttv.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * The method returns false when the archive cannot be parsed, has no signatures, or the own
	 * package is not found. Otherwise Arrays.equals compares the two signature arrays element by
	 * element, so the same certificates in a different order count as a mismatch.
	 */
	public static boolean hasSameSigner(Context context, String archivePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
