/*
 * Fetches a page of image groups from a web API as JSON, turns it into JokeImageGroup objects
 * holding Image entries, and later downloads a group's images into app-private files.
 * GetJokeImageList produces the groups, and DownImages updates their Image objects in place by
 * setting localPath and isLoaded. Both methods return a ResultClass whose state reuses
 * WebOperator's codes, and both requests share timeOut.
 */
package com.calletor.beautifulimagecollect.data;

import android.content.Context;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.bean.JokeImageGroup;
import com.calletor.beautifulimagecollect.common.ImageTool;
import com.calletor.beautifulimagecollect.common.ResultClass;
import com.calletor.beautifulimagecollect.common.WebOperator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDataManipulate 
{
	static public int timeOut = 30000;
	
	static public String baseLink = "http://api.example/";
	
	static public ResultClass<ArrayList<JokeImageGroup>> GetJokeImageList(Integer id , String direction)
	{
		// The body is a fixed placeholder object. The id and direction travel in the query string
		// instead.
		String jsonString = "{\"empty\":\"\"}";
		String targetUrl = baseLink + "get_beautiful_image_list.php?secret=YOUR_SECRET&id=" + id +"&direction=" + direction;
		ResultClass<String> strResult = WebOperator.SendJsonRequest(targetUrl,jsonString,timeOut);
		ResultClass<ArrayList<JokeImageGroup>> lResult = new ResultClass<ArrayList<JokeImageGroup>>();
		if(strResult.state == WebOperator.STATE_CODE_NETWORK_ERROR)//网络异常
		{
			lResult.state = WebOperator.STATE_CODE_NETWORK_ERROR;
		}
		else if(strResult.state == WebOperator.STATE_OK)
		{
			// With STATE_OK, obj is always set to a list. If the response does not parse as an
			// array, that list stays empty and the state becomes STATE_CODE_OTHER_ERROR.
			String listResponse = strResult.obj;
			lResult.state = WebOperator.STATE_OK;
			ArrayList<JokeImageGroup> jokeImageInfoList = new ArrayList<JokeImageGroup>();
			JSONArray output;
			try {
				output = new JSONArray(listResponse);
				for (int i = 0; i < output.length(); i++)
				{
				    JSONObject jokeObj;
					try {
						// The inner catch skips an entry that is not an object or lacks title, id
						// or content, so one bad entry does not drop the page. An image missing
						// title or link drops its whole group.
						jokeObj = (JSONObject) output.get(i);
						JokeImageGroup jokeImageInfo = new JokeImageGroup();
						jokeImageInfo.title = jokeObj.getString("title");
						jokeImageInfo.id = jokeObj.getInt("id");
						// createTime records when the response was parsed. It does not come from
						// the server.
						jokeImageInfo.createTime = new Date();
						if(jokeImageInfo.title != null)
						{
							// For example, the title "a\r\nb" becomes "ab".
							jokeImageInfo.title = jokeImageInfo.title.replace("\r","");
							jokeImageInfo.title = jokeImageInfo.title.replace("\n","");
						}
						
						//image List
						JSONArray imageListJsonArray = jokeObj.getJSONArray("content");
						ArrayList<Image> imageList = new ArrayList<Image>();
						if(imageListJsonArray != null)
						{
							for (int j = 0; j < imageListJsonArray.length(); j++)
							{
								Image image = new Image();
								// Each image records the id of its group.
								image.groupId = jokeImageInfo.id;
								image.title = imageListJsonArray.getJSONObject(j).getString("title");
								if(image.title != null)
								{
									image.title = image.title.replace("\r","");
									image.title = image.title.replace("\n","");
								}
								image.networkPath = imageListJsonArray.getJSONObject(j).getString("link");
								imageList.add(image);
							}
						}
						jokeImageInfo.imageList = imageList;
						jokeImageInfoList.add(jokeImageInfo);
					} 
					catch (Exception e) {
						continue;
					}
				}
			}
			catch (Exception e) 
			{
				// A response that is not a JSON array is a server error.
				lResult.state = WebOperator.STATE_CODE_OTHER_ERROR;
			}
			lResult.obj = jokeImageInfoList;
		}
		else//服务器异常
		{
			lResult.state = WebOperator.STATE_CODE_OTHER_ERROR;
			lResult.obj = new ArrayList<JokeImageGroup>();
		}
		return lResult;
	}
	
	
	/**
	 * Downloads each image not yet loaded and writes its bytes to a private file. A network error
	 * returns at once with the group partly updated. Saved images keep isLoaded 1, so a later call
	 * resumes with the remaining images.
	 */
	public static ResultClass<JokeImageGroup> DownImages(JokeImageGroup jokeImageInfo , Context context)
	{
		ResultClass<JokeImageGroup> lResult = new  ResultClass<JokeImageGroup>();
		lResult.obj = jokeImageInfo;
		for(Image image : jokeImageInfo.imageList)
		{
			if(image.isLoaded == 1)
			{
				continue;
			}
			
	        ResultClass<byte[]> imageResult
	                       = WebOperator.DownoadImage(image.networkPath , timeOut);
	        // A download state other than network error or OK matches neither branch, so the image
	        // stays unloaded and the loop moves on.
	        if(imageResult.state == WebOperator.STATE_CODE_NETWORK_ERROR)
	        {
	        	lResult.state = WebOperator.STATE_CODE_NETWORK_ERROR;
	        	return lResult;
	        }
	        else if(imageResult.state == WebOperator.STATE_OK)
	        {
	        	// The file name is a random name plus the suffix taken from the image URL.
	        	String imagePathName = ImageTool.GenerateRandomImageName() + ImageTool.GetSuffixFromUrlString(image.networkPath);
	        	try 
	        	{
	        		 FileOutputStream fos  = context.openFileOutput(imagePathName, Context.MODE_PRIVATE);
	        	     try {
	        	    	 fos.write(imageResult.obj);
	        	     } finally {
	        	    	 // The stream is closed even if write throws. The IOException then reaches
	        	    	 // the catch below and skips this image.
	        	    	 fos.close();
	        	     }
	        	     // These fields are set only after the bytes are written and the file is
	        	     // closed.
	        	     image.localPath = imagePathName;
	        	     image.isLoaded = 1;
	        	} 
	        	catch (FileNotFoundException e) 
	        	{
					// A failed write leaves this image unloaded, and the method still ends with
					// STATE_OK.
					continue;
				}
	        	catch (IOException e) 
	        	{
					continue;
				}
	        }
		}
		
		// STATE_OK is returned even if some images failed. Callers must check isLoaded on each
		// image.
		lResult.state = WebOperator.STATE_OK;
		return lResult;
	}
}
