/*
 * Contract MsgDao implements for adding a message row and reading one back by a selection.
 */
package com.example.tjgym.db;

import android.content.ContentValues;

import java.util.Map;

public interface MsgService {
	void addMsg(ContentValues values);

	Map<String, String> viewMsg(String selection, String[] selectionArgs);
}
