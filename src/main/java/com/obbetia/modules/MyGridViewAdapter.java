/*
 * Backs a grid of exactly three app tiles, positions 0 to 2, each a copy of the download_apk
 * layout inflated once and kept in fields. The constructor reads the "setting" preferences to
 * decide which tiles show an update badge. Clicking a tile takes one of three paths: download the
 * URL stored in preferences, launch the installed app by explicit component, or ask the server for
 * a download URL and then download it. The download manager is given mHandler and the tile
 * position, and mHandler hides the progress overlay, clears the tile's busy flag and installs a
 * finished APK in the background. Every list access assumes list_package holds at least three
 * entries.
 */
package com.obbetia.modules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.download.DownloadService;
import com.lidroid.xutils.exception.DbException;
import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.RoundProgressBar;
import com.smarthome.tools.InstallUtils;
import com.smarthome.tools.SHHttpUtils;
import com.smarthome.tools.SHLog;
import com.smarthome.tools.Utils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGridViewAdapter extends BaseAdapter {
	/**
	 * Only its size is read, by getCount; getView builds tiles just for positions 0, 1 and 2.
	 */
	private List<Drawable> list_drawable;
	private LayoutInflater mInflater = null;
	private Context context;

	/**
	 * Package names indexed by tile position. Each name is a preferences key for a download URL
	 * string, and with "version" appended it is a key for a version code.
	 */
	private List<String> list_package;
	private SharedPreferences mPreferences;
	/**
	 * One frame per tile, inflated once. getView always returns the same instance for a position,
	 * so overlay and badge visibility persist across calls.
	 */
	private FrameLayout mFrameLayout1;
	private FrameLayout mFrameLayout2;
	private FrameLayout mFrameLayout3;
	/**
	 * Progress overlay for each tile. It is made VISIBLE when a download is requested and GONE
	 * when mHandler or an HTTP error ends it.
	 */
	private LinearLayout mLinearLayout1;
	private LinearLayout mLinearLayout2;
	private LinearLayout mLinearLayout3;
	/**
	 * Update badges; they are made visible only in the constructor and hidden again by mHandler.
	 */
	private ImageView update1, update2, update3;
	private RoundProgressBar mRoundProgressBar1;
	private RoundProgressBar mRoundProgressBar2;
	private RoundProgressBar mRoundProgressBar3;
	private ImageView image1, image2, image3;
	/**
	 * Per-tile busy flags. Each is set on the first click that starts a fetch or download and
	 * cleared by mHandler or onError, so repeated clicks in between start nothing.
	 */
	private boolean download1, download2, download3;
	/**
	 * Values of Message.what; mHandler acts on DOWNLOAD_FINISH and DOWNLOAD_ERROR.
	 */
	private static final int DOWNLOAD_FINISH = 0;
	private static final int DOWNLOAD_ERROR = 1;
	private static final int DOWNLOAD_INVISIBLE = 2;
	/**
	 * Cache directory plus a trailing slash. A download is saved as target plus the tile's APK
	 * name, for example "<cacheDir>/light.apk".
	 */
	public String target;

	/**
	 * Query endpoints for tiles 0, 1 and 2. A reply is read as JSON with an int "ret" and, when
	 * ret is 200, an "appurl" in the first element of "data".
	 */
	public static final String SERVER_APK_URL1 = "http://smarthome.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&mac=123&appId=4&plat=1&versionCode=1&other=1";
	public static final String SERVER_APK_URL2 = "http://smarthome.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&mac=123&appId=6&plat=1&versionCode=1&other=1";
	public static final String SERVER_APK_URL3 = "http://smarthome.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&mac=123&appId=7&plat=1&versionCode=1&other=1";
	
	/**
	 * File names for the downloaded APKs, one per tile; every download for a tile reuses the same
	 * target path.
	 */
	public static final String UPDATE_SERVERAPK1 = "AirCondition.apk";
	public static final String UPDATE_SERVERAPK2 = "AirClean.apk";
    public static final String UPDATE_SERVERAPK3 = "light.apk";

	private TextView app_name1;
	private TextView app_name2;
	private TextView app_name3;

	/**
	 * Download URLs taken from the server reply. If ret is not 200 or parsing fails, the previous
	 * value stays (null before any success), and that value is still passed to addNewDownload.
	 */
	private String path1, path2, path3;

	/**
	 * Background drawable for each tile, indexed by position.
	 */
	private int[] packageNameIcon = new int[] { R.drawable.home_airconditioner,
			R.drawable.home_aircleaner, R.drawable.home_light };

	/**
	 * Needs a context whose "setting" preferences hold the keys built from list_package. Badge
	 * visibility is decided once, here, so later preference changes show no new badge on these
	 * frames.
	 */
	MyGridViewAdapter(Context context, List<Drawable> drawables,
			List<String> packagename) {
		this.context = context;
		mPreferences = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		mInflater = LayoutInflater.from(context);
		list_drawable = drawables;
		list_package = packagename;
		target = context.getCacheDir() + "/";
		// Each tile gets its own copy of the same layout, so the three frames share view ids and
		// are told apart only by the field that holds them.
		mFrameLayout1 = (FrameLayout) mInflater.inflate(R.layout.download_apk,
				null);
		mFrameLayout2 = (FrameLayout) mInflater.inflate(R.layout.download_apk,
				null);
		mFrameLayout3 = (FrameLayout) mInflater.inflate(R.layout.download_apk,
				null);
		mLinearLayout1 = (LinearLayout) mFrameLayout1
				.findViewById(R.id.relativelayout1);
		mLinearLayout2 = (LinearLayout) mFrameLayout2
				.findViewById(R.id.relativelayout1);
		mLinearLayout3 = (LinearLayout) mFrameLayout3
				.findViewById(R.id.relativelayout1);
		mRoundProgressBar1 = (RoundProgressBar) mFrameLayout1
				.findViewById(R.id.roundProgressBar2);
		mRoundProgressBar2 = (RoundProgressBar) mFrameLayout2
				.findViewById(R.id.roundProgressBar2);
		mRoundProgressBar3 = (RoundProgressBar) mFrameLayout3
				.findViewById(R.id.roundProgressBar2);
		image1 = (ImageView) mFrameLayout1.findViewById(R.id.icon);
		image2 = (ImageView) mFrameLayout2.findViewById(R.id.icon);
		image3 = (ImageView) mFrameLayout3.findViewById(R.id.icon);

		update1 = (ImageView) mFrameLayout1.findViewById(R.id.update);
		update2 = (ImageView) mFrameLayout2.findViewById(R.id.update);
		update3 = (ImageView) mFrameLayout3.findViewById(R.id.update);
		// Show the update badge when a newer version with a download URL is known
		if (mPreferences.getInt(list_package.get(0) + "version", 0) > InstallUtils
				.getAPPVersionCode(context, list_package.get(0))) {
			if (mPreferences.getString(list_package.get(0), "") != null
					&& !"".equals(mPreferences.getString(list_package.get(0),
							""))) {
				update1.setVisibility(View.VISIBLE);
			}
		}
		if (mPreferences.getInt(list_package.get(1) + "version", 0) > InstallUtils
				.getAPPVersionCode(context, list_package.get(1))) {
			if (mPreferences.getString(list_package.get(1), "") != null
					&& !"".equals(mPreferences.getString(list_package.get(1),
							""))) {
				update2.setVisibility(View.VISIBLE);
			}
		}
		if (mPreferences.getInt(list_package.get(2) + "version", 0) > InstallUtils
				.getAPPVersionCode(context, list_package.get(2))) {
			if (mPreferences.getString(list_package.get(2), "") != null
					&& !"".equals(mPreferences.getString(list_package.get(2),
							""))) {
				update3.setVisibility(View.VISIBLE);
			}
		}
		// Titles come from fixed string resources by position, not from list_package.
		app_name1 = (TextView) mFrameLayout1.findViewById(R.id.app_name);
		app_name1.setText(R.string.aircondition_detail);
		app_name2 = (TextView) mFrameLayout2.findViewById(R.id.app_name);
		app_name2.setText(R.string.air_cleaner_detail);
		app_name3 = (TextView) mFrameLayout3.findViewById(R.id.app_name);
		app_name3.setText(R.string.light_detail);
	}

	@Override
	public int getCount() {
		return list_drawable.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects are kept; the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Hides the progress overlay and update badge once a download ends; a downloaded APK goes to the package manager
	Handler mHandler = new Handler() {
		// Overwritten by every message and read only within the same handleMessage call.
		int position;

		// The no-argument Handler binds to the Looper of the thread that builds the adapter, so
		// messages are handled on that thread; that has to be the UI thread, because this method
		// changes views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ends a failed download: the tile returns to its idle look and can be clicked again.
			// The badge is hidden even though nothing was installed.
			case DOWNLOAD_ERROR:
				position = msg.getData().getInt("position");
				if (position == 0) {
					mLinearLayout1.setVisibility(View.GONE);
					download1 = false;
					update1.setVisibility(View.INVISIBLE);
				} else if (position == 1) {
					mLinearLayout2.setVisibility(View.GONE);
					download2 = false;
					update2.setVisibility(View.INVISIBLE);
				} else if (position == 2) {
					mLinearLayout3.setVisibility(View.GONE);
					download3 = false;
					update3.setVisibility(View.INVISIBLE);
				}
				break;

			case DOWNLOAD_FINISH:
				// The message data must carry "position" and "path"; a missing "position" reads as
				// 0 and resets tile 0.
				position = msg.getData().getInt("position");
				final String path = msg.getData().getString("path");
				// Install and delete run on a new thread, so the view changes below are not held
				// up. The APK is deleted only when silenceInstall reports success; otherwise it
				// stays in the cache.
				new Thread(new Runnable() {
					public void run() {
						if (InstallUtils.silenceInstall(path))
							InstallUtils.deleteFile(path);
					}
				}).start();
				// The tile is reset at once, before the install finishes, so the badge disappears
				// whatever the install outcome.
				if (position == 0) {
					mLinearLayout1.setVisibility(View.GONE);
					update1.setVisibility(View.INVISIBLE);
					download1 = false;
				} else if (position == 1) {
					mLinearLayout2.setVisibility(View.GONE);
					update2.setVisibility(View.INVISIBLE);
					download2 = false;
				} else if (position == 2) {
					mLinearLayout3.setVisibility(View.GONE);
					update3.setVisibility(View.INVISIBLE);
					download3 = false;
				}
				Log.d("dddd", "msg.getData()" + "  position   " + position);
				break;
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView icon = null;
		if (position == 0) {
			convertView = mFrameLayout1;
			icon = image1;
			icon.setAdjustViewBounds(false);
			icon.setFocusable(true);
			icon.setFocusableInTouchMode(true);
			icon.setBackgroundResource(packageNameIcon[position]);
			// On gaining focus, the icon asks HomeActivity to draw its focus border, so context
			// must be a HomeActivity or the cast throws ClassCastException.
			icon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d("dddd", "   ModuleServices.packageSize 33333 ");
					if (hasFocus) {
						((HomeActivity) context).setBorderView(context, v);
					}
					Log.d("dddd", "   ModuleServices.packageSize 2222 ");
				}
			});
		} else if (position == 1) {
			convertView = mFrameLayout2;
			icon = image2;
			icon.setAdjustViewBounds(false);
			icon.setFocusable(true);
			icon.setFocusableInTouchMode(true);
			icon.setBackgroundResource(packageNameIcon[position]);
			icon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d("dddd", "   ModuleServices.packageSize 33333 ");
					if (hasFocus) {
						((HomeActivity) context).setBorderView(context, v);
					}
					Log.d("dddd", "   ModuleServices.packageSize 2222 ");
				}
			});
		} else if (position == 2) {
			convertView = mFrameLayout3;
			icon = image3;
			icon.setAdjustViewBounds(false);
			icon.setFocusable(true);
			icon.setFocusableInTouchMode(true);
			icon.setBackgroundResource(packageNameIcon[position]);
			icon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d("dddd", "   ModuleServices.packageSize 33333 ");
					if (hasFocus) {
						((HomeActivity) context).setBorderView(context, v);
					}
					Log.d("dddd", "   ModuleServices.packageSize 2222 ");
				}
			});
		}

		// Click: download a known update, else launch the installed app, else fetch the download URL and install
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SHLog.d("MyGridViewAdapter     onclick     position "+ position);
				// The same decision tree runs for each tile. With a newer stored version and a
				// stored URL, that URL is downloaded. With a newer version but no URL, or no newer
				// version, an installed app is launched; otherwise the server is asked for a URL.
				// For example, stored version 4 with installed 4 skips straight to the
				// launch-or-fetch branch.
				if (position == 0) {
					if (mPreferences.getInt(list_package.get(0) + "version", 0) > InstallUtils
							.getAPPVersionCode(context, list_package.get(0))) {
						if (mPreferences.getString(list_package.get(0), "") != null
								&& !"".equals(mPreferences.getString(
										list_package.get(0), ""))) {
							// Only one download per tile at a time; the flag is cleared in
							// mHandler.
							if (!download1) {
								download1 = true;
								mLinearLayout1.setVisibility(View.VISIBLE);
								try {
									// The progress ring and mHandler go to the download manager
									// with the position, which mHandler expects to find in the
									// message data so the end of the download is routed back to
									// this tile.
									DownloadService
											.getDownloadManager(context)
											.addNewDownload(
													mPreferences
															.getString(
																	list_package
																			.get(0),
																	""),
													UPDATE_SERVERAPK1,
													target + UPDATE_SERVERAPK1,
													true,
													false,
													null,
													mRoundProgressBar1,
													mHandler, position);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} else if (Utils.isAvailable(context,
								list_package.get(0))) {
							mLinearLayout1.setVisibility(View.GONE);

							Intent mIntent = new Intent();
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is
							// not an Activity.
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName comp = new ComponentName(
									"com.obbetia.tvairconditioner",
									"com.obbetia.tvairconditioner.MainActivity");
							mIntent.setComponent(comp);
							context.startActivity(mIntent);
						} else {
							if (!download1) {
								download1 = true;
								mLinearLayout1.setVisibility(View.VISIBLE);

								// The overlay is already shown while the reply is awaited;
								// download1 stays set until onError or mHandler clears it.
								SHHttpUtils.doGet(
										SERVER_APK_URL1,
										new SHHttpUtils.HttpListener() {

											@Override
											public void onFinish(String json) {
												// A reply without "ret", or with ret 200 but no
												// "data" or "appurl", throws JSONException here, and
												// the code still goes on to the download with
												// whatever path1 holds.
												try {
													JSONObject obj = new JSONObject(
															json);
													int ret = obj
															.getInt("ret");
													if (ret == 200) {
														JSONArray data = obj
																.getJSONArray("data");
														path1 = data
																.getJSONObject(
																		0)
																.getString(
																		"appurl");
													}
													SHLog.d("MyGridViewAdapter     ret  "
															+ ret
															+ "  path1 "
															+ path1);
												} catch (JSONException e) {
													SHLog.d("MyGridViewAdapter     ret   path1  JSONException ");
													e.printStackTrace();
												}
												mLinearLayout1
														.setVisibility(View.VISIBLE);
												try {
													DownloadService
															.getDownloadManager(
																	context)
															.addNewDownload(
																	path1,
																	UPDATE_SERVERAPK1,
																	target
																			+ UPDATE_SERVERAPK1,
																	true,
																	false,
																	null,
																	mRoundProgressBar1,
																	mHandler,
																	position);
												} catch (DbException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFinish(
													InputStream is) {
											}

											@Override
											public void onError(int code) {
												// A failed request makes the tile idle again so a
												// later click retries.
												mLinearLayout1.setVisibility(View.GONE);
												download1 = false;
												SHLog.d("MyGridViewAdapter     ret   path1  errorCode "
														+ code);
											}
										});

							}
						}
					} else {
						if (Utils.isAvailable(context, list_package.get(0))) {
							mLinearLayout1.setVisibility(View.GONE);

							Intent mIntent = new Intent();
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName comp = new ComponentName(
									"com.obbetia.tvairconditioner",
									"com.obbetia.tvairconditioner.MainActivity");
							mIntent.setComponent(comp);
							context.startActivity(mIntent);
						} else {
							// Same fetch-then-download sequence as the branch above, for a tile
							// with no recorded update.
							if (!download1) {
								download1 = true;
								mLinearLayout1.setVisibility(View.VISIBLE);

								SHHttpUtils.doGet(
										SERVER_APK_URL1,
										new SHHttpUtils.HttpListener() {

											@Override
											public void onFinish(String json) {
												try {
													JSONObject obj = new JSONObject(
															json);
													int ret = obj
															.getInt("ret");
													if (ret == 200) {
														JSONArray data = obj
																.getJSONArray("data");
														path1 = data
																.getJSONObject(
																		0)
																.getString(
																		"appurl");
													}
													SHLog.d("MyGridViewAdapter     ret  "
															+ ret
															+ "  path1 "
															+ path1);
												} catch (JSONException e) {
													SHLog.d("MyGridViewAdapter     ret   path1  JSONException ");
													e.printStackTrace();
												}
												mLinearLayout1
														.setVisibility(View.VISIBLE);
												try {
													DownloadService
															.getDownloadManager(
																	context)
															.addNewDownload(
																	path1,
																	UPDATE_SERVERAPK1,
																	target
																			+ UPDATE_SERVERAPK1,
																	true,
																	false,
																	null,
																	mRoundProgressBar1,
																	mHandler,
																	position);
												} catch (DbException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFinish(
													InputStream is) {
											}

											@Override
											public void onError(int code) {
												mLinearLayout1.setVisibility(View.GONE);
												download1 = false;
												SHLog.d("MyGridViewAdapter     ret   path1  errorCode "
														+ code);
											}
										});
							}
						}
					}

				} else if (position == 1) {
					// Tile 1 follows the tile 0 logic with its own package key, URL, APK name,
					// overlay and flag.
					if (mPreferences.getInt(list_package.get(1) + "version", 0) > InstallUtils
							.getAPPVersionCode(context, list_package.get(1))) {
						if (mPreferences.getString(list_package.get(1), "") != null
								&& !"".equals(mPreferences.getString(
										list_package.get(1), ""))) {
							if (!download2) {
								download2 = true;
								mLinearLayout2.setVisibility(View.VISIBLE);
								try {
									// Stored-URL download for tile 1; the overlay is shown before
									// queuing so progress is visible.
									DownloadService
											.getDownloadManager(context)
											.addNewDownload(
													mPreferences
															.getString(
																	list_package
																			.get(1),
																	""),
													UPDATE_SERVERAPK2,
													target + UPDATE_SERVERAPK2,
													true, false, null,
													mRoundProgressBar2,
													mHandler, position);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} else if (Utils.isAvailable(context,
								list_package.get(1))) {
							mLinearLayout2.setVisibility(View.GONE);

							Intent mIntent = new Intent();
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName comp = new ComponentName(
									"com.obbetia.skyworthaircleaner",
									"com.obbetia.skyworthaircleaner.MainActivity");
							mIntent.setComponent(comp);
							context.startActivity(mIntent);
						} else {
							if (!download2) {
								download2 = true;
								// Unlike tile 0, the overlay is not shown while the request is
								// pending; it appears only when the reply arrives.
								SHHttpUtils.doGet(
										SERVER_APK_URL2,
										new SHHttpUtils.HttpListener() {

											@Override
											public void onFinish(String json) {
												// A non-200 ret keeps path2's previous value, which
												// is then handed to addNewDownload.
												try {
													JSONObject obj = new JSONObject(
															json);
													int ret = obj
															.getInt("ret");
													if (ret == 200) {
														JSONArray data = obj
																.getJSONArray("data");
														path2 = data
																.getJSONObject(
																		0)
																.getString(
																		"appurl");
													}
													Log.d("dddddd",
															"MyGridViewAdapter     ret  "
																	+ ret
																	+ "  path2 "
																	+ path2);
													SHLog.d("MyGridViewAdapter     ret  "
															+ ret
															+ "  path2 "
															+ path2);
												} catch (JSONException e) {
													SHLog.d("MyGridViewAdapter     ret   path2 JSONException ");
													e.printStackTrace();
												}
												mLinearLayout2
														.setVisibility(View.VISIBLE);
												try {
													DownloadService
															.getDownloadManager(
																	context)
															.addNewDownload(
																	path2,
																	UPDATE_SERVERAPK2,
																	target
																			+ UPDATE_SERVERAPK2,
																	true,
																	false,
																	null,
																	mRoundProgressBar2,
																	mHandler,
																	position);
												} catch (DbException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFinish(
													InputStream is) {
											}

											@Override
											public void onError(int code) {
												// Reset here so the next click can retry the
												// request.
												mLinearLayout2.setVisibility(View.GONE);
												download2 = false;
												SHLog.d("MyGridViewAdapter     ret   path2  errorCode "
														+ code);
											}
										});
							}
						}
					} else {
						// No newer version recorded: launch if installed, otherwise fetch and
						// download.
						if (Utils.isAvailable(context, list_package.get(1))) {
							mLinearLayout2.setVisibility(View.GONE);

							Intent mIntent = new Intent();
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName comp = new ComponentName(
									"com.obbetia.skyworthaircleaner",
									"com.obbetia.skyworthaircleaner.MainActivity");
							mIntent.setComponent(comp);
							context.startActivity(mIntent);
						} else {
							if (!download2) {
								// As in the branch above, the overlay stays hidden until the reply
								// comes back.
								download2 = true;

								SHHttpUtils.doGet(
										SERVER_APK_URL2,
										new SHHttpUtils.HttpListener() {

											@Override
											public void onFinish(String json) {
												try {
													JSONObject obj = new JSONObject(
															json);
													int ret = obj
															.getInt("ret");
													if (ret == 200) {
														JSONArray data = obj
																.getJSONArray("data");
														path2 = data
																.getJSONObject(
																		0)
																.getString(
																		"appurl");
													}
													Log.d("dddddd",
															"MyGridViewAdapter     ret  "
																	+ ret
																	+ "  path2 "
																	+ path2);
													SHLog.d("MyGridViewAdapter     ret  "
															+ ret
															+ "  path2 "
															+ path2);
												} catch (JSONException e) {
													SHLog.d("MyGridViewAdapter     ret   path2 JSONException ");
													e.printStackTrace();
												}
												mLinearLayout2
														.setVisibility(View.VISIBLE);
												try {
													DownloadService
															.getDownloadManager(
																	context)
															.addNewDownload(
																	path2,
																	UPDATE_SERVERAPK2,
																	target
																			+ UPDATE_SERVERAPK2,
																	true,
																	false,
																	null,
																	mRoundProgressBar2,
																	mHandler,
																	position);
												} catch (DbException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFinish(
													InputStream is) {
											}

											@Override
											public void onError(int code) {
												mLinearLayout2.setVisibility(View.GONE);
												download2 = false;
												SHLog.d("MyGridViewAdapter     ret   path2  errorCode "
														+ code);
											}
										});
							}
						}
					}

				} else if (position == 2) {
					// Tile 2 repeats the tile 1 logic with its own package key, URL, APK name,
					// overlay and flag.
					if (mPreferences.getInt(list_package.get(2) + "version", 0) > InstallUtils
							.getAPPVersionCode(context, list_package.get(2))) {
						if (mPreferences.getString(list_package.get(2), "") != null
								&& !"".equals(mPreferences.getString(
										list_package.get(2), ""))) {
							// Stored-URL download for tile 2; download3 blocks repeat clicks until
							// mHandler clears it.
							if (!download3) {
								download3 = true;
								mLinearLayout3.setVisibility(View.VISIBLE);
								try {
									DownloadService
									.getDownloadManager(context)
									.addNewDownload(
											mPreferences
											.getString(
													list_package
													.get(2),
													""),
											UPDATE_SERVERAPK3,
											target + UPDATE_SERVERAPK3,
											true, false, null,
											mRoundProgressBar3,
											mHandler, position);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} else if (Utils.isAvailable(context,
								list_package.get(2))) {
							mLinearLayout3.setVisibility(View.GONE);

							Intent mIntent = new Intent();
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName comp = new ComponentName(
									"com.obbetia.skyworthlamp",
									"com.obbetia.skyworthlamp.MainActivity");
							mIntent.setComponent(comp);
							context.startActivity(mIntent);
						} else {
							if (!download3) {
								download3 = true;

								SHHttpUtils.doGet(
										SERVER_APK_URL3,
										new SHHttpUtils.HttpListener() {

											@Override
											public void onFinish(String json) {
												// Only ret 200 updates path3; any other value leaves
												// the earlier URL in place.
												try {
													JSONObject obj = new JSONObject(
															json);
													int ret = obj
															.getInt("ret");
													if (ret == 200) {
														JSONArray data = obj
																.getJSONArray("data");
														path3 = data
																.getJSONObject(
																		0)
																.getString(
																		"appurl");
													}
													Log.d("dddddd",
															"MyGridViewAdapter     ret  "
																	+ ret
																	+ "  path3 "
																	+ path3);
													SHLog.d("MyGridViewAdapter     ret  "
															+ ret
															+ "  path3 "
															+ path3);
												} catch (JSONException e) {
													SHLog.d("MyGridViewAdapter     ret   path3 JSONException ");
													e.printStackTrace();
												}
												mLinearLayout3
														.setVisibility(View.VISIBLE);
												try {
													DownloadService
															.getDownloadManager(
																	context)
															.addNewDownload(
																	path3,
																	UPDATE_SERVERAPK3,
																	target + UPDATE_SERVERAPK3,
																	true,
																	false,
																	null,
																	mRoundProgressBar3,
																	mHandler,
																	position);
												} catch (DbException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFinish(
													InputStream is) {
											}

											@Override
											public void onError(int code) {
												// The tile returns to idle after a request error, so
												// a later click retries.
												mLinearLayout3.setVisibility(View.GONE);
												download3 = false;
												SHLog.d("MyGridViewAdapter     ret   path3  errorCode "
														+ code);
											}
										});
							}
						}
					} else {
						if (Utils.isAvailable(context, list_package.get(2))) {
							mLinearLayout3.setVisibility(View.GONE);

							Intent mIntent = new Intent();
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName comp = new ComponentName(
									"com.obbetia.skyworthlamp",
									"com.obbetia.skyworthlamp.MainActivity");
							mIntent.setComponent(comp);
							context.startActivity(mIntent);
						} else {
							// No recorded update and the app is not installed: fetch the URL, then
							// download.
							if (!download3) {
								download3 = true;

								SHHttpUtils.doGet(
										SERVER_APK_URL3,
										new SHHttpUtils.HttpListener() {

											@Override
											public void onFinish(String json) {
												try {
													JSONObject obj = new JSONObject(
															json);
													int ret = obj
															.getInt("ret");
													if (ret == 200) {
														JSONArray data = obj
																.getJSONArray("data");
														path3 = data
																.getJSONObject(
																		0)
																.getString(
																		"appurl");
													}
													Log.d("dddddd",
															"MyGridViewAdapter     ret  "
																	+ ret
																	+ "  path3 "
																	+ path3);
													SHLog.d("MyGridViewAdapter     ret  "
															+ ret
															+ "  path3 "
															+ path3);
												} catch (JSONException e) {
													SHLog.d("MyGridViewAdapter     ret   path3 JSONException ");
													e.printStackTrace();
												}
												mLinearLayout3
														.setVisibility(View.VISIBLE);
												try {
													DownloadService
															.getDownloadManager(
																	context)
															.addNewDownload(
																	path3,
																	UPDATE_SERVERAPK3,
																	target + UPDATE_SERVERAPK3,
																	true,
																	false,
																	null,
																	mRoundProgressBar3,
																	mHandler,
																	position);
												} catch (DbException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFinish(
													InputStream is) {
											}

											@Override
											public void onError(int code) {
												// Resets tile 2 so its next click starts a new
												// request.
												mLinearLayout3.setVisibility(View.GONE);
												download3 = false;
												SHLog.d("MyGridViewAdapter     ret   path3  errorCode "
														+ code);
											}
										});
							}
						}
					}

				}
			}
		});
		return convertView;

	}

	/**
	 * Swaps the lists and notifies the grid, but the frames, titles and badges built in the
	 * constructor are not rebuilt; the new packages affect only click-time checks and getCount.
	 */
	public void refresh(List<Drawable> drawables, List<String> packagename) {
		this.list_drawable = drawables;
		this.list_package = packagename;

		notifyDataSetChanged();
	}
}
