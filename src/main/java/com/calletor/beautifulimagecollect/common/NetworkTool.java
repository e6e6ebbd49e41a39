/*
 * Reports whether the device has a usable connection: true only when an active network exists and
 * reports itself available.
 */
package com.calletor.beautifulimagecollect.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTool {
	public static Boolean IsNetworkAvailable(Context context)
	{
		ConnectivityManager cManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=cManager.getActiveNetworkInfo();
		if(info!=null&&info.isAvailable())
			return true;
		else
			return false;
	}

}
