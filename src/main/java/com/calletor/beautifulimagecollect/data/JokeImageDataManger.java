/*
 * Coordinates image data between background web tasks, the SQLite store and UI observers. Fetches
 * and downloads run through AsyncTaskManager, which invokes WebDataManipulate methods by
 * reflection. A shared callback stores the result through SqliteDataManipulate and then notifies
 * every registered Observer with a Result2Class whose state is the task constant and whose obj
 * wraps the task result. Deletions and status updates run synchronously on the caller's thread and
 * then notify the same way. The Observable and the set of in-flight group ids are static, so all
 * instances share observers and download deduplication.
 */
package com.calletor.beautifulimagecollect.data;

import android.content.Context;

import com.calletor.beautifulimagecollect.bean.JokeImageGroup;
import com.calletor.beautifulimagecollect.common.AsyncTaskManager;
import com.calletor.beautifulimagecollect.common.Result2Class;
import com.calletor.beautifulimagecollect.common.ResultClass;
import com.calletor.beautifulimagecollect.common.WebOperator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;

public class JokeImageDataManger {

	/**
	 * Task tokens; they also become Result2Class.state in notifications, so observers switch on
	 * these values.
	 */
	public static final int TASK_GET_JOKE_IMAGE_LIST = 1;
	public static final int TASK_DELETE_JOKE_IMAGE_LIST = 2;
	public static final int TASK_UPDATE_JOKE_IMAGE_STATUS = 3;
	public static final int TASK_DOWNLOAD_IMAGES = 4;
	

	/**
	 * Callback shared by fetch and download tasks. extra holds the direction string for a fetch or
	 * the group for a download, but only the fetch branch reads it.
	 */
	private class JokeImageInfoManagerCallBack implements AsyncTaskManager.OnTaskCompleteListioner {
		private Object extra = null;
		
		public JokeImageInfoManagerCallBack(Object extral){
			extra = extral;
		}
		@Override
		public void OnComplete(Integer token, Object result) {
			if(token == TASK_GET_JOKE_IMAGE_LIST)
			{
				// The unchecked cast relies on the token matching the WebDataManipulate method the
				// task was started with.
				ResultClass<ArrayList<JokeImageGroup>> lResult = (ResultClass<ArrayList<JokeImageGroup>>)result;
				String direction = (String)extra;
				// Non-empty results are stored before observers are told, so an observer that reads
				// the database sees the new groups.
				if(lResult.state == WebOperator.STATE_OK){
					ArrayList<JokeImageGroup> jokeImageList = lResult.obj;
					if(jokeImageList.size() == 0){
						if("down".equals(direction)){
							
						}
					}else{
						DataManipulate dao = new SqliteDataManipulate(context);
						dao.StoreJokeImageList(jokeImageList);
					}
				}
				// Observers are notified even when state is not STATE_OK, so they see failures
				// through llResult.obj.state.
				Result2Class<ArrayList<JokeImageGroup>> llResult = new Result2Class<ArrayList<JokeImageGroup>>();
	 			llResult.state = TASK_GET_JOKE_IMAGE_LIST;
	 			llResult.obj = lResult;
	 			jokeImageDataObservable.setChanged();
	 			jokeImageDataObservable.notifyObservers(llResult);
			}else if(token == TASK_DOWNLOAD_IMAGES)
			{
				ResultClass<JokeImageGroup> lResult = (ResultClass<JokeImageGroup>)result;
				
				// Released before the database update, so a later DownloadImages call for this
				// group is no longer skipped.
				RemoveGroupIdFromGettingSet(lResult.obj.id);
				// STATE_OK passes storeFailed=true, which soft-deletes images that did not load.
				// A network error only records loaded ones. Any other state skips the database but
				// still notifies.
				if(lResult.state == WebOperator.STATE_OK)
				{
					DataManipulate dao = new SqliteDataManipulate(context);
					dao.UpdateImageDownLoadInfo(lResult.obj,true);
				}else if(lResult.state == WebOperator.STATE_CODE_NETWORK_ERROR){
					DataManipulate dao = new SqliteDataManipulate(context);
					dao.UpdateImageDownLoadInfo(lResult.obj,false);
				}
				Result2Class<JokeImageGroup> llResult = new Result2Class<JokeImageGroup>();
	 			llResult.state = TASK_DOWNLOAD_IMAGES;
	 			llResult.obj = lResult;
	 			jokeImageDataObservable.setChanged();
	 			jokeImageDataObservable.notifyObservers(llResult);
			}
		}

		@Override
		public void OnCancel(Integer token) {
			
		}
	}
	/**
	 * Makes setChanged and clearChanged public, because java.util.Observable declares them
	 * protected and notifyObservers does nothing unless setChanged was called first.
	 */
	public static class JokeImageDataObservable extends Observable{
		@Override
		public void clearChanged() {
			super.clearChanged();
		}
		@Override
		public void setChanged() {
			super.setChanged();
		}
	}
	private static JokeImageDataObservable jokeImageDataObservable = new JokeImageDataObservable();
	/**
	 * Group ids with a download in flight, guarded by synchronizing on the set itself;
	 * DownloadImages adds to it and the download callback removes from it.
	 */
	private static	HashSet<Integer> idGetting = new LinkedHashSet<Integer>();
	private Context context = null;
	public JokeImageDataManger(Context context){
		this.context = context;
	}
	/**
	 * Returns true only when the id was absent, so at most one download per group runs at a time;
	 * for example, two calls with id 7 before completion return true, then false.
	 */
	private static boolean PutGroupIdInGettingSet(Integer id){
		synchronized (idGetting) {
			boolean contains = idGetting.contains(id);
			if (contains) {
				return false;
			}
			idGetting.add(id);
			return true;
		}
	}
	
	private static boolean RemoveGroupIdFromGettingSet(Integer id){
		synchronized (idGetting) {
			boolean contains = idGetting.contains(id);
			if (!contains) {
				return false;
			}
			
			idGetting.remove(id);
			return true;
		}
	}
	 //注册观察者
	 public void RegisterObserver(Observer observer){
		 jokeImageDataObservable.addObserver(observer);
	 }
	 //取消观察
	 public void CancelObserver(Observer observer){
		 jokeImageDataObservable.deleteObserver(observer);
		 
	 }
	 //发起获取图片数据任务
	 public void GetJokeImageList(int groupId,String direction){
		// Exceptions from reflection or from starting the task are swallowed, and in that case
		// observers receive no notification.
		try {
			 AsyncTaskManager asyncTaskManager = new AsyncTaskManager(
	        		TASK_GET_JOKE_IMAGE_LIST, 
	        		context, 
	        		false, 
	        		WebDataManipulate.class, 
	        		WebDataManipulate.class.getMethod("GetJokeImageList", 
	        		Integer.class,String.class), 
	        		new Object[] { groupId,direction },
	        		new JokeImageInfoManagerCallBack(direction));
	         asyncTaskManager.Execute();
		} catch (Exception e) {
		}
	}
	 
	 public void DownloadImages(JokeImageGroup jokeImageInfo){
		 try {
			 // If the group is already downloading, the call returns silently and sends no
			 // notification.
			 if(PutGroupIdInGettingSet(jokeImageInfo.id)){
				 AsyncTaskManager asyncTaskManager = new AsyncTaskManager(
			        		TASK_DOWNLOAD_IMAGES, 
			        		context, 
			        		false, 
			        		WebDataManipulate.class, 
			        		WebDataManipulate.class.getMethod("DownImages", 
			        		JokeImageGroup.class,Context.class), 
			        		new Object[] { jokeImageInfo,context },
			        		new JokeImageInfoManagerCallBack(jokeImageInfo));
			          asyncTaskManager.Execute();
			 }
		} catch (Exception e) {
		}
	}
	 
	/**
	 * Soft-deletes in SQLite, then notifies with the id list in llResult.obj.obj; observers are
	 * told even if the database call returned false.
	 */
	public void DeleteJokeImageList(ArrayList<Integer> ids){
		DataManipulate dataManipulate = new SqliteDataManipulate(context);
		dataManipulate.DeleteJokeImageList(ids);
		Result2Class<ArrayList<Integer>> llResult = new Result2Class<ArrayList<Integer>>();
	 			llResult.state = TASK_DELETE_JOKE_IMAGE_LIST;
	 			llResult.obj = new ResultClass<ArrayList<Integer>>();
	 			llResult.obj.obj = ids;
	 			jokeImageDataObservable.setChanged();
	 			jokeImageDataObservable.notifyObservers(llResult);
	           
	}
	
	public void DeleteJokeImage(Integer id){
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		DeleteJokeImageList(ids);
	}
	
	/**
	 * The notification carries only the type, not the ids or the value, so observers cannot tell
	 * from it which images changed.
	 */
	public void UpdateJokeImageStatus(int type,int value,ArrayList<Integer> ids){
		DataManipulate dataManipulate = new SqliteDataManipulate(context);
		dataManipulate.UpdateJokeImageStatus(type,value,ids);
		Result2Class<Integer> llResult = new Result2Class<Integer>();
	 			llResult.state = TASK_UPDATE_JOKE_IMAGE_STATUS;
	 			llResult.obj = new ResultClass<Integer>();
	 			llResult.obj.obj = type;
	 			jokeImageDataObservable.setChanged();
	 			jokeImageDataObservable.notifyObservers(llResult);
	           
	}
	public void UpdateJokeImageStatus(int type,int value,int id){
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		UpdateJokeImageStatus(type,value,ids);
	}
}
