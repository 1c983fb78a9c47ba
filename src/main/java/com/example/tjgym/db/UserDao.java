/*
 * Stores and reads user rows by id through its own DBOpenHelper, opening the database for each
 * call and closing the helper afterwards.
 */
package com.example.tjgym.db;

import android.content.Context;

import java.util.Map;

public class UserDao implements UserService {
	private DBOpenHelper helper;

	public UserDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	// id, UserID, UserNickName, UserHeadImg, IMSDKUserId, IMSDKPassWord, UserPhone, UserSynopsis
	@Override
	public void addUser(Object[] params) {
		// params must give all eight columns in table order; storing id 1 twice keeps one row, the
		// later values replacing the earlier ones.
		helper.getWritableDatabase().execSQL("insert or replace into user values(?,?,?,?,?,?,?,?)", params);
		helper.close();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map viewUser(String[] selectionArgs) {
		Map user = DBOpenHelper.firstRow(helper.getReadableDatabase()
				.rawQuery("select * from user where id=?", selectionArgs));
		helper.close();
		return user;
	}
}
