/*
 * Helpers for image files: a random UUID-based name, a file suffix taken from a URL, and two
 * subsampled bitmap decodes. Each decode first reads only the image bounds, then decodes at a
 * smaller sample size chosen from the requested size.
 */
package com.calletor.beautifulimagecollect.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageTool 
{
	public static String GenerateRandomImageName()
	{
		UUID nameUUID=UUID.randomUUID();
		
		return nameUUID.toString();
	}
	/**
	 * 从Url中获取图片后缀
	 * @param urlStr
	 * @return
	 */
	public static String GetSuffixFromUrlString(String urlStr)
	{
		String sufffix=null;
		// Drops any query or fragment, then takes the text from the last dot; if there is no dot,
		// or the dot lies in a directory name, .jpg is used. For example, a/b.png?x=1 gives .png
		// and a.b/c gives .jpg.
		String path=urlStr.split("[?#]")[0];
		int index=path.lastIndexOf(".");
		if(index==-1||index<path.lastIndexOf("/"))
			sufffix=".jpg";
		else
			sufffix=path.substring(index);
		return sufffix;
		
	}
	
	/**
	 * 获得图片缩略图
	 * @param imagePath
	 * @param height
	 * @param width
	 * @return
	 */
	public static BitmapDrawable GetThumbnailOfImage(String imagePath,int height,int width)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;   
        Bitmap bmp= BitmapFactory.decodeFile(imagePath, options);
        
        float scale=0.0f;
        int bw=options.outWidth;
      
        	// Only the width sets the scale: a 1000-pixel-wide image requested at 300 gives 3.33,
        	// so inSampleSize is 3.
        	float wscale=bw/(float)width;
        	scale=wscale;
        	
        	if(scale>1.0)
        	{
        		options.inSampleSize=(int) scale;
        	}

            // RGB_565 uses two bytes per pixel instead of four.
            options.inPreferredConfig = Bitmap.Config.RGB_565;   
            options.outHeight=height;
            options.outWidth=width;
            options.inJustDecodeBounds = false; 
        
        bmp=null;
        try (FileInputStream stream=new FileInputStream(imagePath)) {
			bmp =BitmapFactory.decodeStream(stream,null,options);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return new BitmapDrawable(bmp);
		
	}
	
	public static BitmapDrawable GetPartOfImage(String imagePath,int maxHeight,int maxWidth)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;   
        Bitmap bmp= BitmapFactory.decodeFile(imagePath, options);

        float scale=0.0f;
        int bw=options.outWidth;
        int bh=options.outHeight;
        
        float wscale=bw/(float)maxWidth;
        float hscale=bh/(float)maxHeight;
        
        // The larger ratio wins, so the decoded image fits both limits. For example, 2000x1500
        // into 800x400 gives ratios 2.5 and 3.75, so the scale is 3.75 and inSampleSize is 3.
        if(hscale>wscale)
        {
        	scale=hscale;
        }
        else
        {
        	scale=wscale;
        }
        if(scale>1.0)
    	{
    		options.inSampleSize=(int) scale;
    	}
        
        // A zero scale is reset to 1 so the divisions below are not by zero.
        if(scale==0.0f)
        	scale=1.0f;
        
        options.inPreferredConfig = Bitmap.Config.RGB_565;   
        options.outHeight=(int)(options.outHeight/scale);
        options.outWidth=(int)(options.outWidth/scale);
        options.inJustDecodeBounds = false; 
            
        bmp=null;
        try (FileInputStream stream=new FileInputStream(imagePath))
        {
			bmp =BitmapFactory.decodeStream(stream,null,options);
			
		} 
        catch (Exception e)
        {
		}
        return new BitmapDrawable(bmp);	
	}

}
