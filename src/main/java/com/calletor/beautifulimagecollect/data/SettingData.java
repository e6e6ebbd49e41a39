/*
 * Reads the auto-refresh preference from the default shared preferences, defaulting to true; a
 * null context falls back to the one stored by setContext.
 */
package com.calletor.beautifulimagecollect.data;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingData {

	private static Context context = null;
	public static void setContext(Context context){
		SettingData.context = context;
	}
	public static boolean isAutoRefresh(Context context){
		if(context == null)context = SettingData.context;
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAutoRefresh", true);
	}
}
