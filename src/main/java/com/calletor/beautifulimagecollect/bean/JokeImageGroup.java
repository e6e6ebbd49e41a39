/*
 * Serializable group of images with a title and creation time, which can report whether every
 * image in it is loaded.
 */
package com.calletor.beautifulimagecollect.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class JokeImageGroup implements Serializable
{
/**
	 * 笑话图片组
	 */
	private static final long serialVersionUID = -8696293945440185953L;

public int id;
public String title;
public Date createTime;

public ArrayList<Image> imageList;

/**
 * Returns true when the list is null or empty; otherwise returns false at the first image whose
 * isLoaded is 0.
 */
public boolean IsAllImagesLoaded()
{
	if(imageList!=null)
	{
		boolean Loaded=true;
		for(Image m: imageList)
		{
			if(m.isLoaded==0)
			{
				Loaded=false;
				break;
			}
		}
		return Loaded;
	}
	return true;
	
}
}
