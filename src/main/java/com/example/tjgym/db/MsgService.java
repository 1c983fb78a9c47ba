package com.example.tjgym.db;

import android.content.ContentValues;

import java.util.Map;

public interface MsgService {
	void addMsg(ContentValues values);

	Map<String, String> vewMsg(String selection, String[] selectionArgs);
}
