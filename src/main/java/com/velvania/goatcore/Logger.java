package com.velvania.goatcore;

import android.util.Log;

/**
 * Writes the layer's messages to the Android log under one tag.
 */
public class Logger
{
	public static final String TAG = "UE3";

	public static void LogOut(String Message)
	{
		Log.d(TAG, Message);
	}
}
