/*
 * Opens named SharedPreferences files private to the application.
 */
package com.obbetia.data;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences
{
	// Opened through the application context, so every caller gets the same file for a name.
	public static SharedPreferences getMySharedPreferences(Context context, String name)
	{
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
