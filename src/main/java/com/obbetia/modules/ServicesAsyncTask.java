/*
 * Runs as an AsyncTask whose background step returns an empty map and whose completion only logs;
 * the stored context and activity are not read by the shown code.
 */
package com.obbetia.modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ServicesAsyncTask extends
		AsyncTask<Integer, Integer, Map<String, Drawable>> {

	private Context context;
	private Activity activity;

	public ServicesAsyncTask(Context context, Activity activity) {
		super();
		this.context = context;
		this.activity = activity;
	}

	@Override
	protected Map<String, Drawable> doInBackground(Integer... params) {
		// Nothing is put into the map, so onPostExecute always receives an empty map.
		Map<String, Drawable> map = new HashMap<String, Drawable>();
		return map;
	}

	@Override
	protected void onPostExecute(Map<String, Drawable> result) {
		super.onPostExecute(result);
		Log.d("dddd", "   onPostExecute(Map<String, Drawable> result) ");

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
