/*
 * Stand-in for the ad SDK's AppOffersManager. The ad service can't be reached from here, so this
 * shows no offers: it only logs each call, so that a run can see the app reached it.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

public class AppOffersManager
{
	public static void init(Context context, String appId, String appSecret, boolean isTest)
	{
		Log.i("AppOffersManager", "init " + appId + ", test " + isTest);
	}

	public static void showAppOffers(Context context)
	{
		Log.i("AppOffersManager", "showAppOffers");
	}
}
