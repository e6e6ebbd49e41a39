package com.calletor.beautifulimagecollect.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogTool 
{
	/**
	 * 
	 * @param context 
	 * @param msgTitle
	 * @param msgBody
	 * @param positiveButton
	 * @param nagativeButton
	 * @param positive
	 * @param nagative
	 */
	public static void CreateAlterDialog(Context context,int msgTitle,int msgBody,int positiveButton,int nagativeButton,DialogInterface.OnClickListener positive,DialogInterface.OnClickListener  nagative)
	{
		AlertDialog.Builder   builder= new AlertDialog.Builder(context);
		// Pass -1 as msgTitle or nagativeButton to leave out the title or the negative button.
		if(msgTitle!=-1)
			builder.setTitle(msgTitle);
		// Not cancelable, so back does not close it and one of the buttons must be pressed.
		builder.setMessage(msgBody).setCancelable(false).setPositiveButton(positiveButton, positive);
		if(nagativeButton!=-1)
			builder.setNegativeButton(nagativeButton, nagative);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 
	 * @param context
	 * @param msgTitle
	 * @param msgBody
	 * @param positiveButton
	 */
	public static void CreateAlterDialog(Context context,int msgTitle,int msgBody,int positiveButton)
	{
		AlertDialog.Builder   builder= new AlertDialog.Builder(context);
		if(msgTitle!=-1)
			builder.setTitle(msgTitle);
		builder.setMessage(msgBody);
		// Cancelable, and the single button has no listener, so it only closes the dialog.
		builder.setCancelable(true).setPositiveButton(positiveButton,null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 
	 * @param context
	 * @param msg  Resource Id for String (msg)
	 * @param duration
	 */
	public static void CreateTostDialog(Context context,int msg,int duration)
	{

		// msg is a string resource id; duration is a Toast length constant such as
		// Toast.LENGTH_SHORT.
		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}
	/**
	 * 
	 * @param context
	 * @param msg String (msg)
	 * @param duration
	 */
	public static void CreateTostDialog(Context context,String msg,int duration)
	{

		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}
}
