/*
 * Builds a home-screen services panel as a RelativeLayout: a title, a column of two large tiles,
 * and a grid of smaller app icons to its right. Each large tile does one of three things: it
 * launches its installed app, downloads an update whose URL and version are stored in the
 * "setting" preferences, or first asks a server for the download URL. Download progress shows on a
 * RoundProgressBar, and results come back through mHandler, which installs the APK on a worker
 * thread. Grid items are reordered by sortPackage and sortDrawable so that a row-filling GridView
 * reads down its columns, and UpdateDrawable and UpdateGridView add icons later and resize the
 * grid. Focus changes ask HomeActivity to draw a border, so the Context must be a HomeActivity.
 */
package com.obbetia.modules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.download.DownloadService;
import com.lidroid.xutils.exception.DbException;
import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.RoundProgressBar;
import com.smarthome.tools.InstallUtils;
import com.smarthome.tools.SHHttpUtils;
import com.smarthome.tools.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and focus listener for the two large tiles; both callbacks dispatch on
 * the view id.
 */
public class ModuleServices extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {

	// View ids used for the layout rules and the click/focus dispatch
	private static final int ID_Services = 544;
	private static final int ID_Service = 545;
	private static final int ID_MainService1 = 546;
	private static final int ID_MainService2 = 547;

	/**
	 * Background images for the large tiles in creation order; addMainServiceViews reads entries 0
	 * to number-1, so number must not exceed this length.
	 */
	private int[]	main_service			= { R.drawable.home_health, R.drawable.home_camera_big };
	private Context	context;
	private Resources	res;
	private TextView				tv;
	private SharedPreferences	mPreferences;
	private SharedPreferences.Editor	mEditor;
	private LayoutInflater		mInflater = null;
	private LinearLayout mLinearLayout1, mLinearLayout2;
	private FrameLayout mFrameLayout;
	private RoundProgressBar mRoundProgressBar1, mRoundProgressBar2;
	/**
	 * Directory for downloaded APKs, set to the cache directory with a trailing slash so file
	 * names can be appended directly.
	 */
	public String	target;
	private TextView app_name1,app_name2;
	private ImageView image1, image2;
	/**
	 * Per-tile guards set when a download or URL lookup starts and cleared on error or after
	 * install, so repeated clicks do not start a second download.
	 */
	private boolean download1,download2;
	private DisplayMetrics metrics;
	private final String cameraPK = "com.obbetia.skyworthcamera";
	
	/**
	 * Creates no child views and no preferences; only the AttributeSet constructor builds the
	 * tiles and grid.
	 */
	public ModuleServices(Context context) {
		super(context);
	}
	
	/**
	 * Packages offered in the grid; packageNameIcon must keep the same order, because getApkIcon
	 * picks each icon by its position in this array.
	 */
	private String[] packageName = { "com.obbetia.tvairconditioner", "com.obbetia.skyworthaircleaner", "com.obbetia.skyworthlamp" };
	private int[] packageNameIcon = { R.drawable.home_airconditioner, R.drawable.home_aircleaner, R.drawable.home_health};
	public ModuleServices(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		mInflater = LayoutInflater.from(context);
		target = context.getCacheDir() + "/";
		
		metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		res = getResources();
		tv = new TextView(context);
		// setTextSize(float) takes a scaled unit, so the pixel dimension is divided by density;
		// for example, 72 at density 2.0 gives 36.
		tv.setTextSize((res.getDimension(R.dimen.DIMEN_36PX)) / metrics.density);
		tv.setTextColor(res.getColor(R.color.text_FFFFFFFF));
		tv.setText(res.getString(R.string.home_services));
		tv.setId(ModuleServices.ID_Service);
		tv.setPadding(0, 0, 0, (int) res.getDimension(R.dimen.DIMEN_4PX));
		tv.setFocusable(false);
		tv.setFocusableInTouchMode(false);
		addView(tv);
		// The main column is added before the grid because the grid's RIGHT_OF and ALIGN_TOP rules
		// anchor to its ID_Services.
		addMainServiceViews(context, 2);
		
		list_packageName = new ArrayList<String>();
		for (int i = 0; i < packageName.length; i++) {
			list_packageName.add(packageName[i]);
		}
		if (list_packageName != null) {
			// The Old lists keep the unsorted order and are what UpdateDrawable appends to; the
			// sorted lists only feed the adapter.
			list_packageNameOld = new ArrayList<String>(list_packageName);
			list_Drawable = getApkIcon(context, list_packageName);
			list_DrawableOld = new ArrayList<Drawable>(list_Drawable);
			list_packageName = sortPackage(list_packageNameOld);
			list_Drawable = sortDrawable(list_DrawableOld);
			packageSize = list_Drawable.size();
			int colnum;
			// Column count is the ceiling of packageSize over GridViewRowNum: 3 icons give 1
			// column, 4 or 5 give 2.
			if (packageSize % GridViewRowNum != 0) {
				colnum = packageSize / GridViewRowNum + 1;
			} else {
				colnum = packageSize / GridViewRowNum;
			}
			addOtherServiceViews(context, list_Drawable, colnum);
		}
	}
	
	/**
	 * Stacks the large tiles in a vertical LinearLayout below the title; tile i gets id
	 * ID_MainService1 + i and image main_service[i], which is how onClick and onFocusChange tell
	 * the tiles apart.
	 */
	private void addMainServiceViews(Context context, int number) {
		LinearLayout ll = new LinearLayout(context);
		ll.setId(ID_Services);
		LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.DIMEN_434PX), LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, ID_Service);
		ll.setLayoutParams(params);
		ll.setWeightSum(2);
		ll.setOrientation(LinearLayout.VERTICAL);
		addView(ll);
		int id = ID_MainService1;
		int[] layoutParams = { LinearLayout.LayoutParams.MATCH_PARENT, 0 };
		int[] margins = { 0, (int) res.getDimension(R.dimen.DIMEN_10PX), 0, 0 };
		for (int i = 0; i < number; i++) {
			FrameLayout imgv = addImageView(context, layoutParams, margins, id, main_service[i]);
			ll.addView(imgv);
			id++;
		}
	}
	
	private GridView gv;
	private List<Drawable> list_Drawable;
	private List<String> list_packageName;
	private List<Drawable> list_DrawableOld;
	private List<String> list_packageNameOld;
	private MyGridViewAdapter adapter;
	private static final int DOWNLOAD_FINISH = 0;
	private static final int DOWNLOAD_ERROR = 1;
	private static final int DOWNLOAD_INVISIBLE = 2;
	/**
	 * Places the icon grid to the right of the main column, aligned to its top; the width is
	 * colnum cells of DIMEN_360PX plus a DIMEN_10PX gap between neighbours, so 2 columns take
	 * 2*360 + 10 in those dimensions.
	 */
	private void addOtherServiceViews(Context context, List<Drawable> list_Drawable, int colnum) {
		gv = new GridView(context);
		gv.setVerticalSpacing((int) getResources().getDimension(R.dimen.DIMEN_10PX));
		gv.setHorizontalSpacing((int) getResources().getDimension(R.dimen.DIMEN_10PX));
		int gridViewWidth = (int) getResources().getDimension(R.dimen.DIMEN_360PX) * colnum + (colnum - 1) * (int) getResources().getDimension(R.dimen.DIMEN_10PX);
		LayoutParams params = new LayoutParams(gridViewWidth, (int) getResources().getDimension(R.dimen.DIMEN_654PX));
		params.addRule(RelativeLayout.RIGHT_OF, ID_Services);
		params.addRule(RelativeLayout.ALIGN_TOP, ID_Services);
		params.setMargins((int) res.getDimension(R.dimen.DIMEN_10PX), (int) res.getDimension(R.dimen.DIMEN_10PX), 0, 0);
		gv.setLayoutParams(params);
		gv.setNumColumns(colnum);
		gv.setBackgroundColor(Color.TRANSPARENT);
		// A transparent selector hides the GridView's default highlight on the selected cell.
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		addView(gv);

		adapter = new MyGridViewAdapter(context, list_Drawable, list_packageName);
		gv.setAdapter(adapter);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs on both gaining and losing focus. The icon and its FrameLayout share one id, and
		// findViewById checks a parent before its children, so the border is drawn around the
		// FrameLayout.
		switch (v.getId()) {
		case ID_MainService1:
			Log.d("ddddd", ">>> service 1111 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity) context).setBorderView(context, findViewById(ID_MainService1));
			break;
		case ID_MainService2:
			Log.d("ddddd", ">>> service 2222 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity) context).setBorderView(context, findViewById(ID_MainService2));
			break;
		}
	}
	
	/**
	 * Queries all launcher activities once. For each requested package it adds the icon at the
	 * same index in packageNameIcon if any launcher activity belongs to that package, otherwise
	 * ico_null. The result always has one entry per package, in order, so the list must not be
	 * longer than packageNameIcon.
	 */
	private List<Drawable> getApkIcon(Context context, List<String> packagename) {
		List<Drawable> drawable = new ArrayList<Drawable>();
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, PackageManager.GET_CONFIGURATIONS);
		for (int i = 0; i < packagename.size(); i++) {
			int tflag = -1;
			for (ResolveInfo reInfo : resolveInfos) {
				String pkgName = reInfo.activityInfo.packageName;
				if (pkgName != null && pkgName.equals(packagename.get(i))) {
					drawable.add(context.getResources().getDrawable(packageNameIcon[i]));
					tflag = i;
					// Stopping at the first match means a package with several launcher activities
					// still adds only one icon.
					break;
				}
			}
			if (tflag < 0) {
				drawable.add(getResources().getDrawable(R.drawable.ico_null));
			}
		}
		return drawable;

	}
	
	/**
	 * Inflates one large tile from download_apk and gives the icon and its frame the same id. The
	 * id also decides which set of fields (progress row, progress bar, name, update badge) this
	 * tile fills, so it must be ID_MainService1 or ID_MainService2.
	 */
	public FrameLayout addImageView(Context context, int[] layoutParams, int[] margins, int id, int resid) {
		mFrameLayout = (FrameLayout) mInflater.inflate(R.layout.download_apk, null);
		ImageView imgview = (ImageView) mFrameLayout.findViewById(R.id.icon);
		imgview.setId(id);
		mFrameLayout.setId(id);
		imgview.setClickable(true);
		if (ID_MainService1 == id) {
			mLinearLayout1 = (LinearLayout) mFrameLayout.findViewById(R.id.relativelayout1);
			mRoundProgressBar1 = (RoundProgressBar) mFrameLayout.findViewById(R.id.roundProgressBar2);
			app_name1 = (TextView) mFrameLayout.findViewById(R.id.app_name);
			image1 = (ImageView) mFrameLayout.findViewById(R.id.update);
			// The update badge shows only when the version stored under the package name plus
			// "version" is greater than the installed version code and a non-empty download URL is
			// stored under the package name itself.
			if (mPreferences.getInt("com.obbetia.healthfortvversion", 0) > InstallUtils.getAPPVersionCode(context, "com.obbetia.healthfortv")) {
				if(mPreferences.getString("com.obbetia.healthfortv", "") != null && !"".equals(mPreferences.getString("com.obbetia.healthfortv", ""))){
					image1.setVisibility(View.VISIBLE);
				}
			}
			app_name1.setText(R.string.health_detail);
		}else{
			mLinearLayout2 = (LinearLayout) mFrameLayout.findViewById(R.id.relativelayout1);
			mRoundProgressBar2 = (RoundProgressBar) mFrameLayout.findViewById(R.id.roundProgressBar2);
			app_name2 = (TextView) mFrameLayout.findViewById(R.id.app_name);
			image2 = (ImageView) mFrameLayout.findViewById(R.id.update);
			if (mPreferences.getInt("com.obbetia.skyworthcameraversion", 0) > (InstallUtils.getAPPVersionCode(context, "com.obbetia.skyworthcamera"))) {
				if(mPreferences.getString("com.obbetia.skyworthcamera", "") != null && !"".equals(mPreferences.getString("com.obbetia.skyworthcamera", ""))){
					image2.setVisibility(View.VISIBLE);
				}
			}
			app_name2.setText(R.string.camera_detail);
		}
		mFrameLayout.setPadding(5, 7, 5, 5);
		imgview.setBackgroundResource(resid);
		imgview.setFocusable(true);
		imgview.setFocusableInTouchMode(true);
		imgview.setOnClickListener(this);
		imgview.setOnFocusChangeListener(this);
		return mFrameLayout;
	}
	
	/**
	 * Download URLs returned by the update server for the first and second tile.
	 */
	private String	path1;
	private String	path2;
    public static final String SERVER_APK_URL1 = "http://smarthome.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&mac=123&appId=5&plat=1&versionCode=1&other=1";
    public static final String SERVER_APK_URL2 = "http://smarthome.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&mac=123&appId=3&plat=1&versionCode=1&other=1";
    /**
     * Each tile always downloads to the same file name under target.
     */
    public static final String UPDATE_SERVERAPK1 = "health.apk";
    public static final String UPDATE_SERVERAPK2 = "camera.apk";
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_MainService1:
			Log.d("ddddd","   MyWidgetsID.ModuleServices.ID_MainService1    " + v.getId());
			if (mPreferences.getInt("com.obbetia.healthfortvversion", 0) > (InstallUtils.getAPPVersionCode(context, "com.obbetia.healthfortv"))
					&& mPreferences.getString("com.obbetia.healthfortv", "") != null && !"".equals(mPreferences.getString("com.obbetia.healthfortv", ""))) {
				if(!download1){
					download1 = true;
					mLinearLayout1.setVisibility(View.VISIBLE);
					try {
						// The tile id goes to the download manager along with mHandler; the
						// handler compares the position it receives against these same ids.
						DownloadService.getDownloadManager(context).addNewDownload(mPreferences.getString("com.obbetia.healthfortv", ""), UPDATE_SERVERAPK1, target + UPDATE_SERVERAPK1, true, false, null, mRoundProgressBar1, mHandler, v.getId());
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else {
				if(Utils.isAvailable(context, "com.obbetia.healthfortv")){
				mLinearLayout1.setVisibility(View.GONE);
				Intent mIntent = new Intent();
			    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Names a fixed activity class in the other package; startActivity throws
				// ActivityNotFoundException if that class is not exported there.
				ComponentName comp = new ComponentName("com.obbetia.healthfortv", "com.obbetia.healthUI.AppMainActivity");
				mIntent.setComponent(comp);
				context.startActivity(mIntent);
				} else {
					if(!download1){
						download1 = true;
						// The server reply is read as JSON with ret 200 and the download URL at
						// data[0].appurl.
						SHHttpUtils.doGet(SERVER_APK_URL1, new SHHttpUtils.HttpListener() {
							@Override
							public void onFinish(String json) {
								Log.d("ddddd","   json  " + json);
								try {
									JSONObject obj = new JSONObject(json);
									int ret = obj.getInt("ret");
									if(ret == 200){
										JSONArray data = obj.getJSONArray("data");
										Log.d("ddddd","   data     " + data + "data    " + data);
										path1 = data.getJSONObject(0).getString("appurl");
										Log.d("ddddd","   ret     " + ret + "path 1    " + path1);
									}
								} catch (JSONException e) {
									Log.d("ddddd","   JSONException  ");
									e.printStackTrace();
								}
								mLinearLayout1.setVisibility(View.VISIBLE);
								try {
									DownloadService.getDownloadManager(context).addNewDownload(path1, UPDATE_SERVERAPK1, target + UPDATE_SERVERAPK1, true, false, null, mRoundProgressBar1, mHandler, ID_MainService1);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFinish(InputStream is) {
							}
							@Override
							public void onError(int errorCode) {
								mLinearLayout1.setVisibility(View.GONE);
								download1 = false;
								Log.d("ddddd","   errorCode  "+errorCode);
							}
						});
					}
				}
			}
			break;
		// Same three paths as the first tile, for the camera package; here the progress row is
		// shown as soon as the server request starts.
		case ID_MainService2:
			Log.d("ddddd","   MyWidgetsID.ModuleServices.ID_MainService2:  " + v.getId());
			if (mPreferences.getInt("com.obbetia.skyworthcameraversion", 0) > (InstallUtils.getAPPVersionCode(context, "com.obbetia.skyworthcamera"))
					&& mPreferences.getString("com.obbetia.skyworthcamera", "") != null && !"".equals(mPreferences.getString("com.obbetia.skyworthcamera", ""))) {
				if(!download2){
					download2 = true;
					mLinearLayout2.setVisibility(View.VISIBLE);
					try {
						DownloadService.getDownloadManager(context).addNewDownload(mPreferences.getString("com.obbetia.skyworthcamera", ""), UPDATE_SERVERAPK2, target + UPDATE_SERVERAPK2, true, false, null, mRoundProgressBar2, mHandler, v.getId());
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else {
				if(Utils.isAvailable(context, "com.obbetia.skyworthcamera")){
				mLinearLayout2.setVisibility(View.GONE);
				Intent mIntent = new Intent();
			    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName comp = new ComponentName("com.obbetia.skyworthcamera", "com.obbetia.skyworthcamera.CameraListActivity");
				mIntent.setComponent(comp);
				context.startActivity(mIntent);
				} else {
					if(!download2){
						download2 = true;
						mLinearLayout2.setVisibility(View.VISIBLE);
						SHHttpUtils.doGet(SERVER_APK_URL2, new SHHttpUtils.HttpListener() {
							@Override
							public void onFinish(String json) {
								Log.d("ddddd","   json  " + json);
								try {
									JSONObject obj = new JSONObject(json);
									int ret = obj.getInt("ret");
									if(ret == 200){
										JSONArray data = obj.getJSONArray("data");
										Log.d("ddddd","   data     " + data + "data    " + data);
										path2 = data.getJSONObject(0).getString("appurl");
										Log.d("ddddd","   ret     " + ret + "path 2    " + path1);
									}
								} catch (JSONException e) {
									Log.d("ddddd","   JSONException  ");
									e.printStackTrace();
								}
								try {
									DownloadService.getDownloadManager(context).addNewDownload(path2, UPDATE_SERVERAPK2, target + UPDATE_SERVERAPK2, true, false, null, mRoundProgressBar2, mHandler, ID_MainService2);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFinish(InputStream is) {
							}
							@Override
							public void onError(int errorCode) {
								mLinearLayout2.setVisibility(View.GONE);
								download2 = false;
								Log.d("ddddd","   errorCode  "+errorCode);
							}
						});
					}
				}
			}
			break;
		}

	}
	
	/**
	 * A Handler made with no Looper argument binds to the thread constructing this view, normally
	 * the main thread, so the view changes below run there.
	 */
	Handler mHandler = new Handler() {
		// Kept in a field because DOWNLOAD_INVISIBLE arrives as an empty message and uses the
		// position saved when DOWNLOAD_FINISH came in.
		int position;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FINISH:
				final String path = msg.getData().getString("path");
				position = msg.getData().getInt("position");
				// Installs off the handler's thread and deletes the APK only when silenceInstall
				// reports success; the tile is reset in either case by posting DOWNLOAD_INVISIBLE
				// back.
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean installed = InstallUtils.silenceInstall(path);
						if (installed) {
							InstallUtils.deleteFile(path);
						}
						mHandler.sendEmptyMessage(DOWNLOAD_INVISIBLE);
					}
				}).start();
				break;
			// An error fully resets the tile: the progress row is hidden, the guard cleared and
			// the update badge hidden.
			case DOWNLOAD_ERROR:
				position = msg.getData().getInt("position");
				if(position == ID_MainService2){
					mLinearLayout2.setVisibility(View.GONE);
					download2 = false;
					image2.setVisibility(View.GONE);
				} else if(position == ID_MainService1){
					mLinearLayout1.setVisibility(View.GONE);
					download1 = false;
					image1.setVisibility(View.GONE);
				}
				break;
			case DOWNLOAD_INVISIBLE:
				if(position == ID_MainService2){
					mLinearLayout2.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					download2 = false;
				} else if(position == ID_MainService1){
					mLinearLayout1.setVisibility(View.GONE);
					image1.setVisibility(View.GONE);
					download1 = false;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Number of grid rows; the column count, the placeholder rule and the reordering all depend on
	 * it.
	 */
	public static int GridViewRowNum = 3;
	/**
	 * Icon count of the current grid. It is static and so shared by all instances, and
	 * UpdateGridView sets it before sorting because the sort methods read it.
	 */
	public static int packageSize;

	/**
	 * Reorders a copy of the list from column order into row order, because a GridView fills rows
	 * first. The result holds items 0, 3, 6... then 1, 4, 7... then 2, 5, 8..., so the items
	 * appear down each column of GridViewRowNum rows.
	 */
	private List<String> sortPackage(List<String> list) {
		list = new ArrayList<String>(list);
		if (packageSize % GridViewRowNum == 1) {
			// The placeholder fills the gap when the count leaves one item in the last column. For
			// example, [a,b,c,d] becomes [a,b,c,d,null] and then [a,d,b,null,c], which the
			// 2-column grid shows as columns a,b,c and d,null; without it the result would be
			// [a,d,b,c] and c would appear under d.
			list.add("null");
		}
		List<String> list_tem = new ArrayList<String>();
		int size = list.size();
		for (int i = 0; i < GridViewRowNum; i++) {
			for (int j = 0; j < list.size(); j++) {
				if (GridViewRowNum * j + i < size) {
					list_tem.add(list.get(GridViewRowNum * j + i));
				}
			}
		}
		return list_tem;
	}

	/**
	 * Same reordering and placeholder rule as sortPackage, with ico_null as the placeholder, so
	 * icons stay paired with their package names.
	 */
	private List<Drawable> sortDrawable(List<Drawable> list) {
		list = new ArrayList<Drawable>(list);
		if (packageSize % GridViewRowNum == 1) {
			list.add(getResources().getDrawable(R.drawable.ico_null));
		}
		List<Drawable> list_tem = new ArrayList<Drawable>();
		int size = list.size();
		for (int i = 0; i < GridViewRowNum; i++) {
			for (int j = 0; j < list.size(); j++) {
				if (GridViewRowNum * j + i < size) {
					list_tem.add(list.get(GridViewRowNum * j + i));
				}
			}
		}
		return list_tem;
	}

	/**
	 * Appends each entry's package name and icon to the unsorted lists, then rebuilds the grid
	 * from them; nothing checks whether a package is already present, so a repeated name adds
	 * another tile.
	 */
	public void UpdateDrawable(Map<String, Drawable> map) {
		Set<Map.Entry<String, Drawable>> entries = map.entrySet();
		if(entries != null) {  
			Iterator<Map.Entry<String, Drawable>> iterator = entries.iterator();  
			while(iterator.hasNext()) {  
				Map.Entry<String, Drawable> entry = iterator.next();  
				list_packageNameOld.add(entry.getKey());
				list_DrawableOld.add(entry.getValue());
			}  
		} 
		Log.d("dddd", "   UpdateGridView(list_DrawableOld, list_packageNameOld);  ");
		UpdateGridView(list_DrawableOld, list_packageNameOld);
		// Queued with post so the scroll to the left edge runs after this call returns and the
		// grid change has been applied.
		HomeActivity.hScrollView.post(new Runnable() {

			@Override
			public void run() {
				HomeActivity.hScrollView.fullScroll(View.FOCUS_LEFT);
			}
		});
		
	}

	/**
	 * Recomputes columns and width with the same formulas as the constructor. It reuses the
	 * existing LayoutParams so the RIGHT_OF and ALIGN_TOP rules are kept, and hands the adapter
	 * freshly sorted copies, leaving the input lists in their order. It needs gv and adapter from
	 * the constructor.
	 */
	public void UpdateGridView(List<Drawable> drawable, List<String> packagename) {
		packageSize = drawable.size();
		int colnum;
		if (packageSize % GridViewRowNum != 0) {
			colnum = packageSize / GridViewRowNum + 1;
		} else {
			colnum = packageSize / GridViewRowNum;
		}
		int gridViewWidth = (int) getResources().getDimension(R.dimen.DIMEN_360PX) * colnum + (colnum - 1) * (int) getResources().getDimension(R.dimen.DIMEN_10PX);
		LayoutParams params = (LayoutParams) gv.getLayoutParams();
		params.width = gridViewWidth;
		gv.setLayoutParams(params);
		gv.setNumColumns(colnum);
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setFocusable(false);
		gv.setFocusableInTouchMode(false);
		adapter.refresh(sortDrawable(drawable), sortPackage(packagename));
	}

	/**
	 * Replaces the backgrounds of at most the first two large tiles, in order; a null list changes
	 * nothing, and a shorter list changes only the tiles it covers. findViewById returns each
	 * tile's FrameLayout, so the background goes on the frame, not on the inner icon.
	 */
	public void UpdateMainServices(List<Drawable> drawable, List<String> packagename) {
		int i=2;
		if(drawable!=null){
			if (drawable.size()<=2) {
				i = drawable.size();
			}
			int id = ID_MainService1;
			for (int j = 0; j < i; j++) {
				findViewById(id).setBackgroundDrawable(drawable.get(j));
				id++;
			}
		}

	}
}
