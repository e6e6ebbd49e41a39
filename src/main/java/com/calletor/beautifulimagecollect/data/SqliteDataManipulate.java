/*
 * Implements DataManipulate over the SQLite database opened by InfoPushDbOpenHelper. Each method
 * that touches the database gets a fresh connection from getDatabase, which takes a static lock
 * shared by all instances. It runs its work in a transaction and releases both the connection and
 * the lock in CloseDatabase, so database access is serialized across threads. Deletions never
 * remove rows; they set isDelete to 1, and the readers skip such rows. Failures are mostly logged
 * and turned into empty or partial lists, -1 or false instead of propagating.
 */
package com.calletor.beautifulimagecollect.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.bean.JokeImageGroup;
import com.calletor.beautifulimagecollect.common.DateTool;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SqliteDataManipulate implements DataManipulate {
	private Context context = null;
	/**
	 * Static, so the lock serializes database work across all instances. A ReentrantLock must be
	 * unlocked by the thread that locked it, which is why getDatabase and CloseDatabase are paired
	 * within one method.
	 */
	private static Lock lock = new ReentrantLock();
	public SqliteDataManipulate(Context context) {
		this.context = context;
	}

	// 获取数据库时加锁，打开失败则立即释放锁，否则由 CloseDatabase 释放
	private SQLiteDatabase getDatabase(Boolean writable){
		lock.lock();
		SQLiteDatabase database = null;
		try {
			InfoPushDbOpenHelper dbHelper = new InfoPushDbOpenHelper(context);
			if(writable){
				database = dbHelper.getWritableDatabase();
			}else{
				database = dbHelper.getReadableDatabase();
			}
		
		} catch (Exception e) {
			lock.unlock();
			return null;
		}
		// Callers that receive null return at once without calling CloseDatabase, so the lock is
		// released here.
		if(database == null){
			lock.unlock();
		}
		return database;
	}
	
	private void CloseDatabase(SQLiteDatabase dbDatabase){
		try {
			if(dbDatabase != null){
				dbDatabase.close();
			}
		} catch (Exception e) {
		}
		// Unlocks even if close threw, keeping the lock count balanced with the lock() in
		// getDatabase.
		lock.unlock();
	}
	@Override
	public ArrayList<JokeImageGroup> GetJokeImageGroupList(){
		SQLiteDatabase dbDatabase = getDatabase(false);
		
		if(dbDatabase == null){
			return new ArrayList<JokeImageGroup>();
		}
		   // Lists the newest groups first by id; each group's images are then queried one group
		   // at a time inside the same transaction.
		   String sql = "select id,title,publishTime from JokeImageGroup where isDelete = 0 order by ID desc";
		   ArrayList<JokeImageGroup> resultList=  new ArrayList<JokeImageGroup>();
		   dbDatabase.beginTransaction();
		   try {
			   
			   Cursor c = dbDatabase.rawQuery(sql, null);
			   if(c != null){
			   // The first moveToNext lands on the first row; on an empty result the cursor is
			   // already after the last row and the loop is skipped.
			   c.moveToNext();
				while (!c.isAfterLast()) {
					// A row that fails to read is skipped silently; the moveToNext below still
					// runs, so the loop advances.
					try{
						JokeImageGroup jokeImageInfo = new JokeImageGroup();
						jokeImageInfo.id = c.getInt(c.getColumnIndex("id"));
						jokeImageInfo.createTime = DateTool.StringToDate(c.getString(c.getColumnIndex("publishTime")), DateTool.basicDateTimeFormat);
						jokeImageInfo.title = c.getString(c.getColumnIndex("title"));
						String getImageListSql = "select * from Image where isDelete = 0 and groupId = " + jokeImageInfo.id;
						Cursor cc = dbDatabase.rawQuery(getImageListSql, null);
						ArrayList<Image> imageList = new ArrayList<Image>();
						if(cc == null){
							
						}else{
							cc.moveToNext();
							while (!cc.isAfterLast()) {
								try{
									Image image = new Image();
									image.id = cc.getInt(cc.getColumnIndex("id"));
									image.title = cc.getString(cc.getColumnIndex("title"));
									image.isFav = cc.getInt(cc.getColumnIndex("isFav"));
									image.isLoaded = cc.getInt(cc.getColumnIndex("isLoaded"));
									image.networkPath = cc.getString(cc.getColumnIndex("networkPath"));
									image.localPath = cc.getString(cc.getColumnIndex("localPath"));
									imageList.add(image);
								}catch(Exception cce){
									
								}
								cc.moveToNext();
						    }
							cc.close();
						}
						
						// Groups with no non-deleted images are left out; for example, a group
						// whose two images are both marked isDelete is not returned.
						if(imageList.size() > 0){
							jokeImageInfo.imageList = imageList;
							resultList.add(jokeImageInfo);
						}
					    
					}catch(Exception ce){
						
					}
					c.moveToNext();
				   
			    }
			    c.close();
			    dbDatabase.setTransactionSuccessful();
			   }
		   
		        
		   }catch (Exception e) {
		   		Log.e("JokerImage", e.getLocalizedMessage());
			}finally {
				dbDatabase.endTransaction();
			}
           // Runs after endTransaction, so the transaction finishes before the connection closes
           // and the lock is released.
           CloseDatabase(dbDatabase);
           return resultList;
	}
	
	/**
	 * Counts every group row, including those with isDelete set, because the query has no filter.
	 */
	public int GetID(int idType)
	{
	  int id = -1;
	  String sql = "";
	  
	  if(idType == 1)
	  {
	    sql += "select max(id) as id from JokeImageGroup";
	  }
	  else if(idType == 2)
	  {
	    sql += "select min(id) as id from JokeImageGroup";
	  }
	  else
	  {
	    return -1;
	  }
	  SQLiteDatabase dbDatabase = getDatabase(false);
	  if(dbDatabase == null){
		  return -1;
	  }
	  dbDatabase.beginTransaction();
	   try {
		   
		   Cursor c = dbDatabase.rawQuery(sql, null);
		   if(c != null){
			    c.moveToNext();
				while (!c.isAfterLast()) {
					try{
					    id = c.getInt(c.getColumnIndex("id"));                      
					    break;
					}catch(Exception ce){
						
					}
					c.moveToNext();
			    }
				c.close();
				dbDatabase.setTransactionSuccessful();
		   }
           
		   
		}catch (Exception e) {
		   		Log.e("JokerImage", e.getLocalizedMessage());
		}finally {
				dbDatabase.endTransaction();
		}
		CloseDatabase(dbDatabase);
		// An empty table gives a NULL aggregate; any id of 0 or less, including one from a failed
		// read, is reported as -1.
		if(id <= 0){
			return -1;
		}
		return id;
	}

	public boolean StoreJokeImageList(ArrayList<JokeImageGroup> jokeImageList)
	{
		if(jokeImageList == null){
			return false;
		}
		
		SQLiteDatabase dbDatabase = getDatabase(true);
		if(dbDatabase == null){
			return false;
		}
		
		Boolean result = true;
		dbDatabase.beginTransaction();
	    try{
	    	// Inserts from the last element back to the first; for example, groups [30, 29, 28] go
	    	// in as 28, 29, 30.
	    	for(int i= jokeImageList.size() -1;i >= 0;i--){
					JokeImageGroup jokeImageInfo = jokeImageList.get(i);
					// A failing group is logged and skipped while the transaction is still
					// committed, so the groups inserted around it are kept.
					try{
						if(jokeImageInfo.imageList == null || jokeImageInfo.imageList.size() <= 0){
							continue;
						}
						// The group keeps the caller's id and starts with isDelete 0. Its image
						// rows get autoincrement ids and no localPath, with isLoaded, isFav and
						// isDelete all 0 until a download updates them.
						dbDatabase.execSQL("insert into JokeImageGroup values(?,?,?,?)",  
			        		   new String[]{String.format("%d",jokeImageInfo.id),
								jokeImageInfo.title,
			            		DateTool.DateToString(jokeImageInfo.createTime,DateTool.basicDateTimeFormat),"0" });
			        	
						for(Image imageInfo :jokeImageInfo.imageList){
							String sql = "insert into Image";
					        sql += " (groupId,title,networkPath,isLoaded,isFav,isDelete) values(?,?,?,?,?,?)";
					      	dbDatabase.execSQL(sql,  
					           new String[]{String.format("%d",jokeImageInfo.id),
						               imageInfo.title,imageInfo.networkPath,
						               "0","0","0" });
						}
					}catch(Exception ce){
						Log.e("JokerImage", ce.getLocalizedMessage());
					}
				   
	    	}
	        dbDatabase.setTransactionSuccessful();
	        
	    }catch(Exception e){
	    	Log.e("JokerImage", e.getLocalizedMessage());
	    	result = false;
	    }finally {
			dbDatabase.endTransaction();
		}
	    CloseDatabase(dbDatabase);
	  return result;
	}
	public boolean UpdateImageDownLoadInfo(JokeImageGroup jokeImageInfo,boolean storeFailed){
		if(jokeImageInfo == null){
			return false;
		}
	
		SQLiteDatabase dbDatabase = getDatabase(true);
		if(dbDatabase == null){
			return false;
		}
		
		Boolean result = true;
		dbDatabase.beginTransaction();
	    try{
						// Images with isLoaded 1 get their localPath recorded. Other images are
						// soft-deleted only when storeFailed is true and are otherwise left
						// unchanged. A null imageList throws here, is caught below, and returns
						// false.
						for(Image imageInfo :jokeImageInfo.imageList){
					try{
						String sql = "";
						  if(imageInfo.isLoaded == 1){
							  sql = "update Image";
						      sql += " set localPath = ?, isLoaded = 1 where id = "+imageInfo.id;
						      dbDatabase.execSQL(sql, new Object[]{ imageInfo.localPath });
						  }else{
							  if(storeFailed){
								  sql = "update Image";
							      sql += " set isDelete = 1 where id = "+imageInfo.id;
							      dbDatabase.execSQL(sql);  
							  }
						  }
					}catch(Exception ce){
						Log.e("JokerImage", ce.getLocalizedMessage());
					}
						}
	        dbDatabase.setTransactionSuccessful();
	        
	    }catch(Exception e){
	    	Log.e("JokerImage", e.getLocalizedMessage());
	    	result = false;
	    }finally {
			dbDatabase.endTransaction();
		}
	    CloseDatabase(dbDatabase);
	  return result;
	}
	public boolean DeleteJokeImageList(ArrayList<Integer> idsToDelete){
		if(idsToDelete == null){
			return false;
		}
		
		SQLiteDatabase dbDatabase = getDatabase(true);
		if(dbDatabase == null){
			return false;
		}
		
		Boolean result = true;
		dbDatabase.beginTransaction();
	    try{
	    	
    		// Each id marks one Image row deleted; an id with no row changes nothing, and a
    		// failing update is skipped without affecting the others.
    		for(int i= idsToDelete.size() -1;i >= 0;i--){
    			try{
    				int id = idsToDelete.get(i);
			        String sql = "update Image";
			        sql += " set isDelete = 1 where ID = "+id;
			        dbDatabase.execSQL(sql);
			        
    			}catch(Exception ce){}
    		}
    		  dbDatabase.setTransactionSuccessful();
	    }catch(Exception e){
	    	Log.e("JokerImage", e.getLocalizedMessage());
	    	result = false;
	    }finally {
			dbDatabase.endTransaction();
		}
	    CloseDatabase(dbDatabase);
	    return result;
	}
	
	public boolean DeleteJokeImage(Integer idToDelete){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(idToDelete);
		return DeleteJokeImageList(ids);
	}
	
	public boolean UpdateJokeImageStatus(int type,int value,ArrayList<Integer> ids){
		if(ids == null || ids.size() <= 0){
			return false;
		}
		String sql = "";
		// For value 1 and ids [5, 9] this builds "update Image set isFav = 1 where ID in
		// (-1,5,9)"; the leading -1 lets each id be appended after a comma.
		sql += "update Image set isFav = " + value;
		sql += " where ID in (-1";
		for(Integer id : ids){
			sql += ","+id;
		}
		sql += ")";
		SQLiteDatabase dbDatabase = getDatabase(false);
		if(dbDatabase == null){
			return false;
		}
		boolean result = false;
		dbDatabase.beginTransaction();
	    try{
	       dbDatabase.execSQL(sql);
	       dbDatabase.setTransactionSuccessful();
	       result = true;
	    }catch(Exception e){
	    	Log.e("JokerImage", e.getLocalizedMessage());
	    	result = false;
	    }finally {
			dbDatabase.endTransaction();
		}
	    CloseDatabase(dbDatabase);
	    return result;
	}
	public boolean UpdateJokeImageStatus(int type,int value,int id){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		return UpdateJokeImageStatus(type,value,ids);
	}
	public ArrayList<Image> GetJokeImageFavList(){
		SQLiteDatabase dbDatabase = getDatabase(false);
		
		if(dbDatabase == null){
			return new ArrayList<Image>();
		}
		  
		   ArrayList<Image> resultList=  new ArrayList<Image>();
		   dbDatabase.beginTransaction();
		   try {
						
						// Returns only favourites that are not deleted; group rows are not
						// consulted, so favourites from any group are included.
						String getImageListSql = "select * from Image where isDelete = 0 and isFav = 1";
						Cursor cc = dbDatabase.rawQuery(getImageListSql, null);
						
						if(cc != null){
							cc.moveToNext();
							while (!cc.isAfterLast()) {
								try{
									Image image = new Image();
									image.id = cc.getInt(cc.getColumnIndex("id"));
									image.title = cc.getString(cc.getColumnIndex("title"));
									image.isFav = cc.getInt(cc.getColumnIndex("isFav"));
									image.isLoaded = cc.getInt(cc.getColumnIndex("isLoaded"));
									image.networkPath = cc.getString(cc.getColumnIndex("networkPath"));
									image.localPath = cc.getString(cc.getColumnIndex("localPath"));
									resultList.add(image);
								}catch(Exception cce){
									
								}
								cc.moveToNext();
						    }
							cc.close();
						}
			    dbDatabase.setTransactionSuccessful();
		   
		        
		   }catch (Exception e) {
		   		Log.e("JokerImage", e.getLocalizedMessage());
			}finally {
				dbDatabase.endTransaction();
			}
           CloseDatabase(dbDatabase);
           return resultList;
	}
	

}
