/*
 * Static helpers that talk to two HTTP endpoints and check connectivity. Each public request
 * method builds form parameters, sometimes with a hand-assembled JSON value, and calls post. post,
 * and its query-string twin get, return the response body only on status 200; on an IOException
 * they call themselves again, bounded by a shared static attempt counter. Separate helpers parse
 * the videos response into VideosData objects, fetch image streams and turn streams into
 * Drawables.
 */
package com.obbetia.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetServersData 
{
	/**
	 * Attempt counter shared by every get and post call, because it is static; it is reset to zero
	 * only after the attempt limit is reached.
	 */
	private static int mTime = 0; 
	/**
	 * Attempt limit: starting from zero, a request is tried at most three times before null is
	 * returned.
	 */
	private static int mTotalTime = 3;
	/**
	 * Used in milliseconds, both as the connection timeout and as the socket read timeout, here
	 * and in getImageStream.
	 */
	private static int mTimeOut = 5000;
	
	public static String postActivitiesInfo()
	{
		String result = null;
		List<NameValuePair> paramsp = new ArrayList<NameValuePair>();   
		paramsp.add(new BasicNameValuePair("voicesmatr_user_activity", "true"));
		// Returns the response body, or null on a non-200 status or after the retries run out.
		result = post("http://app.voice.example/voicesmart/index.php", paramsp, "utf-8");
		
		return result;
	}
	
	public static String downloadQuotations()
	{
		String result = null;
		List<NameValuePair> paramsp = new ArrayList<NameValuePair>();   
		paramsp.add(new BasicNameValuePair("voicesmatr_usersentencecollect", "true"));
		// The data parameter carries a JSON object as text, with num given as the string "2".
		paramsp.add(new BasicNameValuePair("data", "{\"num\":\"2\"}"));
		result = post("http://app.voice.example/voicesmart/index.php", paramsp, "utf-8");
		return result;
	}
	
	public static String postLoginSet(String user_id, String user_sum, String user_email, String user_phone)
	{
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// id, email and phone are always JSON strings; String.valueOf turns a null argument into
		// the text "null", which is then quoted. user_sum goes through jsonLiteral, so "5" is sent
		// as the number 5 rather than "5".
		String json = "{\"user_id\":"+JSONObject.quote(String.valueOf(user_id))+",\"user_mail\":"+
				JSONObject.quote(String.valueOf(user_email))+",\"user_phone\":"+
				JSONObject.quote(String.valueOf(user_phone))+",\"device\":\"phone\",\"header\":\"sky\",\"user_sum\":"+
				jsonLiteral(user_sum)+",\"version\":\"1.0\"}";
		params.add(new BasicNameValuePair("voicesmatr_usersingin_set", json));
		
		result = post("http://app.voice.example/voicesmart/index.php", params, "utf-8");
		return result;
	}
	
	public static String postLoginGet(String user_id)
	{
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id goes through jsonLiteral, so a numeric id such as "42" becomes the bare number
		// 42, while user_sum is fixed as the string "3".
		String json = "{\"user_id\":"+jsonLiteral(user_id)+",\"device\":\"phone\",\"header\":\"sky\",\"user_sum\":\"3\",\"version\":\"1.0\"}";
		params.add(new BasicNameValuePair("voicesmatr_usersingin_get", json));
		
		result = post("http://app.voice.example/voicesmart/index.php", params, "utf-8");
		return result;
	}
	
	/**
	 * Renders a string as a JSON value. Null becomes the literal null; text that parses completely
	 * as a number, boolean or null is emitted bare; anything else is quoted. For example, "3"
	 * gives 3, "true" gives true, "abc" gives "abc" with quotes, and "3 4" is quoted because
	 * content remains after the 3.
	 */
	private static String jsonLiteral(String value)
	{
		if (value == null)
			return "null";
		try
		{
			JSONTokener tokener = new JSONTokener(value);
			Object parsed = tokener.nextValue();
			// nextClean returns 0 only at end of input, so this rejects text with trailing content
			// after the first value.
			if (tokener.nextClean() == 0)
			{
				if (parsed instanceof Number)
					return JSONObject.numberToString((Number) parsed);
				if (parsed instanceof Boolean || parsed == JSONObject.NULL)
					return String.valueOf(parsed);
			}
		} catch (JSONException e)
		{
		}
		// Reached for strings, objects, arrays, trailing content or parse errors; quote adds
		// surrounding quotes and escapes special characters.
		return JSONObject.quote(value);
	}
	
	/**
	 * Sends the parameters, URL-encoded in the given charset, as a query string appended to str
	 * after "?". It returns the body on status 200 and null otherwise.
	 */
	private static String get(String str, List<NameValuePair> params, String encode)
	{
		String strResult = null;
		try 
		{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, mTimeOut);
			
			HttpClient hc = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(str);
			String strParmas = EntityUtils.toString(new UrlEncodedFormEntity(params, encode));
			httpget.setURI(new URI(httpget.getURI().toString() + "?" + strParmas));
			
			HttpResponse httpresponse = hc.execute(httpget);
			// Any status other than 200 is printed and yields null with no retry; only
			// IOExceptions are retried.
			if (httpresponse.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity httpentity = httpresponse.getEntity();
				strResult = EntityUtils.toString(httpentity);	
				
				if (httpentity != null) 
					httpentity.consumeContent();
			}
			else
			{
				System.out.println("服务器error："+ httpresponse.getStatusLine().getStatusCode());
			}
			
		}catch (ParseException e) 
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			// Retries from a zero counter go: first failure 0→1 and retry, second 1→2 and retry,
			// third 2→3, and since 3 < 3 is false the counter resets to 0 and null is returned.
			// Timeouts surface here as IOExceptions.
			System.out.println("访问超时后，第"+(mTime+1)+"访问服务器");
			
			mTime++;
			if (mTime < mTotalTime) 
				strResult = get(str, params, encode);
			else
				mTime = 0;
		} catch (URISyntaxException e) 
		{
			e.printStackTrace();
		}
		 
		return strResult;
	} 
	
	/**
	 * Same flow as get, but the parameters travel as a URL-encoded form body in the request.
	 */
	private static String post(String str, List<NameValuePair> params, String encode)
	{
		String strResult = null;
		
		try {
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, mTimeOut);
			
			HttpClient hc = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(str);
			// UnsupportedEncodingException from an unknown charset name is caught below and yields
			// null without a retry.
			HttpEntity entity = new UrlEncodedFormEntity(params,encode);
			
			httppost.setEntity(entity);
			
			HttpResponse httpresponse = hc.execute(httppost);
			if(httpresponse.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity httpentity = httpresponse.getEntity();
				strResult = EntityUtils.toString(httpentity);	
				
				if (httpentity != null) 
					httpentity.consumeContent();
			}
			else
			{
				System.out.println("服务器error："+httpresponse.getStatusLine().getStatusCode());
			}
			
		}  catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e)
		{
			// ClientProtocolException is caught above, so only the remaining IOExceptions use the
			// same three-attempt retry as get.
			System.out.println("访问超时后，第"+(mTime+1)+"访问服务器");
			
			mTime++;
			if (mTime < mTotalTime) 
				strResult = post(str, params, encode);
			else
				mTime = 0;
		}
		
		return strResult;
	}
	
	public static String postVideosGet()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("service", "SmartHome.getHomeMicroVideoInfoApi"));		
		// The response is meant for getVideosData, which checks its ret field.
		String result = post("http://home.voice.example/NewSmartHome/Public/SmartHome/?", params, "utf-8");
		
		return result;
	}
	
    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state, and false when none is or no manager or list exists.
     */
    public static boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = 
                        (ConnectivityManager) context.getSystemService(
                           Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
                
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                
                if (info != null) {
                  for (int i = 0; i < info.length; i++) {
                          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                 return true;
                          }
                  }
                }
        }
        return false;
    }
    
    public static boolean isOpenNetwork(Context context){  
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // Reports whether the active network is available, and false when there is no active
        // network.
        return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;  
    }
    
    /**
     * Always returns a list, never null. It is empty for null input, a ret other than "200", or a
     * JSON error on the outer object. An error partway through the array keeps the entries added
     * before it.
     */
    public static List<VideosData> getVideosData(String videosData)
    {
		List<VideosData> videosList = new ArrayList<VideosData>();
		
		if (videosData != null) 
		{
			try 
			{
				JSONObject jsonObj = new JSONObject(videosData);
				
				// ret is compared as text, so both the number 200 and the string "200" match.
				if (jsonObj.get("ret").toString().equals("200"))
				{
					String json_data = jsonObj.get("data").toString();

					JSONArray jsonArray = new JSONArray(json_data);
					for (int i=0; i<jsonArray.length(); i++) 
					{
						String json = jsonArray.get(i).toString();
		    
						JSONObject jsonObj1 = new JSONObject(json);
		
						VideosData videosData1 = new VideosData();
						
						String F_picurl = jsonObj1.get("F_picurl").toString();
						String F_rank = jsonObj1.get("F_rank").toString();
						
						// Each entry keeps its full JSON text plus the F_picurl and F_rank fields;
						// a missing field throws JSONException and ends the loop.
						videosData1.setData(json);
						videosData1.setPicUrl(F_picurl);
						videosData1.setRank(F_rank);
						videosList.add(videosData1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return videosList;
    }
    
	/**
	 * Returns the body stream of a GET only on status 200, and null otherwise; the caller must
	 * close it. Errors from building the URL or connecting propagate, since the method declares
	 * Exception.
	 */
	public static InputStream  getImageStream(String urlpath) throws Exception{
		 
		 URL url = new URL(urlpath);
		 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		 
		 conn.setConnectTimeout(mTimeOut);
		 conn.setRequestMethod("GET");
		 InputStream inputStream = null;
		 if(conn.getResponseCode() == 200){
			 try
			 {
				 inputStream =  conn.getInputStream();
			 }
			 catch(IOException ioe)
			 {
				 System.out.println(ioe.getMessage());
			 }
		 }
		 
		 return inputStream;
	  }
	
	public static Drawable InputStream2Drawable(InputStream is)  
	{   
	     // decodeStream returns null for undecodable data, and that null is then wrapped in the
	     // drawable.
	     Bitmap bitmap = BitmapFactory.decodeStream(is);  
	     return new BitmapDrawable(bitmap);  
	}
}
