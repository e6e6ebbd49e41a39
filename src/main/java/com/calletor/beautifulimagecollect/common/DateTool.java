/*
 * Converts between dates and strings using a SimpleDateFormat pattern given by the caller, and
 * returns null instead of throwing on failure.
 */
package com.calletor.beautifulimagecollect.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTool {

	public static final String basicDateFormat="yyyy-MM-dd";
	public static final String basicDateTimeFormat="yyyy-MM-dd HH:mm:ss";
	
	
   /**
    * 字符串转日期
    * @param dateString
    * @param format
    * @return
    */
   public  static Date StringToDate( String dateString,String format)
   {  
	   // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
	   // threads.
	   SimpleDateFormat formatter = new SimpleDateFormat(format);
	   Date date=null;
	   try 
	   {   
	     // Text that does not match the pattern is printed and null is returned.
	     date = formatter.parse(dateString);   
	     
	   }   
	   catch (ParseException e)
	   {   
	     e.printStackTrace();   
	   }
	   return date;
   }
   
   /**
    * 日期到字符串
    * @param date
    * @param format
    * @return
    */
   public  static String DateToString(Date date,String format)
   {  
	   SimpleDateFormat formatter = new SimpleDateFormat(format);
	   String dateString=null;
	   try 
	   {   
	     // Any exception while formatting is printed and null is returned.
	     dateString = formatter.format(date);   
	     
	   }   
	   catch (Exception e)
	   {   
	     e.printStackTrace();   
	   }
	   return dateString;
   }
   
	
}
