/*
 * Stand-in for the ad SDK's AdManager. The ad service can't be reached from here, so this shows
 * no ads: it only logs each call, so that a run can see the app reached it.
 */
package net.youmi.android;

import android.util.Log;

public class AdManager
{
	public static void init(String appId, String appSecret, int interval, boolean isTest)
	{
		Log.i("AdManager", "init " + appId + ", interval " + interval + "s, test " + isTest);
	}
}
