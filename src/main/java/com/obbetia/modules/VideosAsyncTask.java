/*
 * Fetches the video list from the server in the background, sorts it by rank, downloads each
 * picture into a Drawable, and caches each picture and its item data in shared preferences under
 * the item's position. The Drawables go to onPostExecute on the UI thread. There they are stored
 * in MyApplication and passed to HomeActivity, or a network toast is shown when nothing was
 * fetched.
 */
package com.obbetia.modules;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obbetia.data.ConstantData;
import com.obbetia.data.GetServersData;
import com.obbetia.data.ImageSaveAsSharedPreferences;
import com.obbetia.data.MySharedPreferences;
import com.obbetia.data.VideosData;
import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.MyApplication;
import com.smarthome.tools.SHSharedPreferenceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideosAsyncTask extends AsyncTask<Integer, Integer, List<Drawable>> {
	private Context context;
	private Activity activity;

	public VideosAsyncTask(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	

	@Override
	protected List<Drawable> doInBackground(Integer... params) {
		// Stays null when offline or when the server data yields no list, and onPostExecute treats
		// null as the failure case.
		List<Drawable> list_drawable = null;
		if (GetServersData.isConnectingToInternet(context)) {
			String str_json = GetServersData.postVideosGet();
				

				List<VideosData> list_videos = GetServersData.getVideosData(str_json);
				if (list_videos!= null) {
					
					
					/**
					 * sort
					 */
					List<VideosData> list_temp= new ArrayList<VideosData>();
					int count_temp;
					int count =list_videos.size();
					// Exchange sort by ascending numeric rank. Ranks 3,1,2 become 1,3,2 at j=0 and
					// 1,2,3 at j=1. A non-numeric rank throws NumberFormatException outside the
					// per-item try, which ends the task.
					for (int j = 0; j < count-1; j++) {
						for (int i = j+1; i < count; i++) {
							count_temp = Integer.valueOf(list_videos.get(j).getRank());
							if (count_temp > Integer.valueOf(list_videos.get(i).getRank())) {
								list_temp.add(list_videos.get(j));
								list_videos.set(j, list_videos.get(i));
								list_videos.set(i,list_temp.get(list_temp.size() - 1));
							}

						}
					}

					/**
					 * get image
					 */

					list_drawable = new ArrayList<Drawable>();
					InputStream is;
					SharedPreferences preferences = MySharedPreferences.getMySharedPreferences(context, ConstantData.Path.VideosPath);
					// Each item has its own try, so a failed download skips only that item. The
					// Drawable list can then be shorter than the video list, while the cache keys
					// still use the sorted position i.
					for (int i = 0; i < count; i++) {
						try {
							is = GetServersData.getImageStream(list_videos.get(i).getPicUrl());
							list_drawable.add(GetServersData.InputStream2Drawable(is));
							Log.d("dddd", "  i    "+i);
							if(i<count){
								ImageSaveAsSharedPreferences.saveImage(context, preferences, GetServersData.getImageStream(list_videos.get(i).getPicUrl()), String.valueOf(i));  //save videos img
								SHSharedPreferenceUtils.put(context, ("videoData"+i), list_videos.get(i).getData());   //save videos data
							}
							
						} catch (Exception e) {
							Log.d("dddd", " ImageSaveAs  error  "+e.getMessage());
							e.printStackTrace();
						}
					}
				}
			
			}
		return list_drawable;
	}



	@Override
	protected void onPostExecute(List<Drawable> result) {
		super.onPostExecute(result);
		
		// Stored even when null, so MyApplication always holds the latest outcome.
		MyApplication.list_drawable = result;
		if(result!=null){
			((HomeActivity) activity).UpdateVideosView(result);
			Log.d("ddddd  ", "  onPostExecute     UpdateVideosView     ");
		}else {
			Toast.makeText(context, "请检查网络连接是否正常!", Toast.LENGTH_SHORT).show();
		}
		
		
		
		

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
