package com.calletor.beautifulimagecollect.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceTool 
{
	/**
	 * 获得屏幕的显示参数
	 * @param context
	 * @return
	 */
	public static DisplayMetrics GetDisplayMetrics(Context context)
	{
		return context.getResources().getDisplayMetrics();
	}
	
	/**
	 * 获得屏幕的密度比例，如 1.5 表示 240dpi
	 * @param context
	 * @return
	 */
	public static float GetDensityRate(Context context)
	{
		return GetDisplayMetrics(context).density;
	}
}
