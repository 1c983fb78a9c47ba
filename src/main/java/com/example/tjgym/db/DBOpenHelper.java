/*
 * Opens the app's SQLite file tjgym.db at schema version 1, creating a user table and a msg table
 * the first time it is opened. firstRow lets the DAOs turn the first result of a query into a map
 * from column name to text value.
 */
package com.example.tjgym.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

// 本地数据库：登录用户（user）和用户消息（msg）
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "tjgym.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the integer primary key, so a second row with the same id conflicts; UserDao's
		// insert or replace relies on that to overwrite the stored user.
		db.execSQL("create table user(id integer primary key, UserID varchar(20), UserNickName varchar(50),"
				+ " UserHeadImg varchar(200), IMSDKUserId varchar(50), IMSDKPassWord varchar(100),"
				+ " UserPhone varchar(20), UserSynopsis varchar(200))");
		db.execSQL("create table msg(Msg_Id integer primary key, Msg_Type varchar(20), Msg_Content text,"
				+ " Msg_ItemId integer, Msg_Time varchar(30))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 查询的第一行，键为列名；没有时为空
	static Map<String, String> firstRow(Cursor cursor) {
		Map<String, String> map = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read with getString, so an integer such as id comes back as text
				// and SQL NULL as a null value.
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		// The cursor is closed here in every case, so callers hand it over and must not use it
		// afterwards.
		cursor.close();
		return map;
	}
}
