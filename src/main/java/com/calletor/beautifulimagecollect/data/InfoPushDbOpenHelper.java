/*
 * Opens the on-device SQLite database, which holds two tables. JokeImageGroup has one row per
 * group, keyed by the id the caller supplies when storing. Image rows get an autoincrement id and
 * point to their group through groupId. Both tables carry an isDelete flag, so deleted rows stay
 * in the table and readers filter them out.
 */
package com.calletor.beautifulimagecollect.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InfoPushDbOpenHelper extends SQLiteOpenHelper {
	private static final String JokeImageGroupTableName = "JokeImageGroup";
	private static final String ImageInfoInfoTableName = "Image";
	private static final String dbName = "JokeImageDB";
	/**
	 * Version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an
	 * existing database.
	 */
	private static final int dbVersion = 1;
	public InfoPushDbOpenHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String tableSQLJokeImage = "create table " + JokeImageGroupTableName + " (id integer, title text, publishTime datetime, isDelete integer)";
		db.execSQL(tableSQLJokeImage);
		String tableSQLImage = "create table " + ImageInfoInfoTableName + " (id integer primary key autoincrement, groupId integer, title text,  networkPath text, localPath text, isLoaded integer, isFav integer, isDelete integer)";
		db.execSQL(tableSQLImage);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
