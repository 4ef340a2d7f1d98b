/*
 * Caches images in SharedPreferences as text. saveImage decodes a stream, re-encodes it as JPEG
 * and stores it as Base64; readImage reverses this into a Drawable. Both print errors instead of
 * throwing, and always close their byte stream.
 */
package com.obbetia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageSaveAsSharedPreferences
{
	// Stores the image as a Base64-encoded JPEG string under the given key
	public static void saveImage(Context context, SharedPreferences sp, InputStream is, String iconKey)
	{
		SharedPreferences.Editor _editor;
		ByteArrayOutputStream output = null;
		Bitmap bmptmp = null;
		String imgBase64;
		byte[] bytesImg;
		
		try
		{
			_editor = sp.edit();
			output = new ByteArrayOutputStream();
			bmptmp = BitmapFactory.decodeStream(is);
			// Quality 50 of 100. If decodeStream could not decode the input, bmptmp is null and
			// this throws; the catch prints it and nothing is stored.
			bmptmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
			
			bytesImg = output.toByteArray();
			imgBase64 = new String(Base64.encode(bytesImg, Base64.DEFAULT));
			_editor.putString(iconKey, imgBase64);
			// commit writes synchronously before returning, so a following readImage sees the new
			// value.
			_editor.commit();
			
		}catch(Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (output != null) 
			{
				try
				{
					output.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Drawable readImage(Context context, SharedPreferences sp, String iconKey)
	{
		Drawable d = null;
		String imgbase64 = null;
		byte[] imgbyte = null;
		ByteArrayInputStream limagedata = null;
		
		try 
		{
			imgbase64 = sp.getString(iconKey, null); 
			// Returns null when nothing was saved under the key; a decode failure also leaves the
			// result null.
			if (imgbase64 == null) 
				return d;
			
			imgbyte = Base64.decode(imgbase64.getBytes(), Base64.DEFAULT); 
			
			limagedata = new ByteArrayInputStream(imgbyte);
			d = Drawable.createFromStream(limagedata, "image");
			
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (limagedata != null) 
			{
				try 
				{
					limagedata.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return d;
	}
}
