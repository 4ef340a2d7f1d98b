/*
 * Turns JSON arrays of LightMovie entries into LightMovieMill entries, each holding a millisecond
 * time and the same value; the LightMovie time is a colon-separated four-part string. getLightTag
 * reads a file located by FunctionUtils.findFileOnUSB and returns the converted list as JSON, or
 * null on IOException. getLightMovieMill reads an app asset and returns the list, which stays
 * empty on IOException. The two methods treat the fourth part differently: the first adds it as
 * milliseconds, the second as sixtieths of a second.
 */
package com.obbetia.lightmovie;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.obbetia.utils.FunctionUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LightManager implements LightManagerInterface{

	private Context context;
	public LightManager(Context context){
		this.context = context;
	}
	@Override
	public String getLightTag(String filename) {		
		Gson gson=new Gson();
		System.out.println("getLightTag --> "+filename);
		String realContent = null;
		try {
			String path = FunctionUtils.findFileOnUSB(filename);
			System.out.println("path = "+path);
			FileReader reader=new FileReader(new File(path));
			JsonReader jsonReader=new JsonReader(reader);
			List<LightMovie> list=gson.fromJson(jsonReader, new TypeToken<List<LightMovie>>(){}.getType());
			List<LightMovieMill> listMills=new ArrayList<LightMovieMill>();
			for(LightMovie lightMovie : list){
				String[] t=lightMovie.getTime().split(":");
				// Example: "0:1:2:30" gives (0+60+2)*1000+30 = 62030. The sum is done in int
				// before widening to long, and a time with fewer than four parts throws
				// ArrayIndexOutOfBoundsException.
				long realtime=(Integer.valueOf(t[0])*60*60+Integer.valueOf(t[1])*60+Integer.valueOf(t[2]))*1000+Integer.valueOf(t[3]);
				LightMovieMill lightMovieMill=new LightMovieMill();
				lightMovieMill.setTime(realtime);
				lightMovieMill.setValue(lightMovie.getValue());
				listMills.add(lightMovieMill);
			}
			realContent = gson.toJson(listMills);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return realContent;

	}
	@Override
	public List<LightMovieMill> getLightMovieMill(String filename){
		Gson gson=new Gson();
		System.out.println("getLightTag --> "+filename);
		List<LightMovieMill> listMills=new ArrayList<LightMovieMill>();
		try
		{
			InputStream is=context.getAssets().open(filename);
			String content = FunctionUtils.inputStream2String(is);
			System.out.println("content:"+content);
			List<LightMovie> list=gson.fromJson(content, new TypeToken<List<LightMovie>>(){}.getType());
			for(LightMovie lightMovie : list){
				String[] t=lightMovie.getTime().split(":");
				// Example: "0:1:2:30" gives 62000 + 30*1000/60 = 62000 + 500 = 62500; integer
				// division drops any remainder.
				long realtime=(Integer.valueOf(t[0])*60*60+
						Integer.valueOf(t[1])*60+
						Integer.valueOf(t[2]))*1000+
						(Integer.valueOf(t[3])*1000/60);
				LightMovieMill lightMovieMill=new LightMovieMill();
				lightMovieMill.setTime(realtime);
				lightMovieMill.setValue(lightMovie.getValue());
				listMills.add(lightMovieMill);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return listMills;

	}
}
