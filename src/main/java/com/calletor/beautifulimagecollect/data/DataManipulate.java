/*
 * Declares the local storage contract for image groups and their images: listing groups and
 * favourites, storing fetched groups, recording download results, deleting images and updating
 * their status by id.
 */
package com.calletor.beautifulimagecollect.data;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.bean.JokeImageGroup;

import java.util.ArrayList;

public interface DataManipulate {
	//获取图片组列表
	 ArrayList<JokeImageGroup> GetJokeImageGroupList();
	 //最大最小ID,id类型 1为最大，2为最小
     int GetID(int idType);
     //存储图片列表
     boolean StoreJokeImageList(ArrayList<JokeImageGroup> jokeImageList);
     //更新图片下载成功后的信息
     boolean UpdateImageDownLoadInfo(JokeImageGroup jokeImageInfo,boolean storeFailed);
     //删除图片列表
     boolean DeleteJokeImageList(ArrayList<Integer> idsToDelete);
     //删除单张图片
     boolean DeleteJokeImage(Integer idToDelete);
     //更新图片状态
     boolean UpdateJokeImageStatus(int type,int value,ArrayList<Integer> idsToFav);
     /**
      * Single-id form of the status update above.
      */
     boolean UpdateJokeImageStatus(int type,int value,int id);
     ArrayList<Image> GetJokeImageFavList();
}
