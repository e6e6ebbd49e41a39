/*
 * Serializable record of one image: its group, title, remote and local paths, and integer flags
 * for loaded and favourite.
 */
package com.calletor.beautifulimagecollect.bean;

import java.io.Serializable;

public class Image implements Serializable 
{
	/**
	 * 图片类
	 */
	private static final long serialVersionUID = 8672455426351948412L;
	public int id;
	public int groupId;
	public String title;
	public String networkPath;
	public String localPath;	
	public int isLoaded;
	public int isFav;

}
