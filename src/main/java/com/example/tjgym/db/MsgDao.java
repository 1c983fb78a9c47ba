/*
 * Writes and reads msg rows through its own DBOpenHelper, closing the helper after each call so
 * the next call opens the database again.
 */
package com.example.tjgym.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.Map;

public class MsgDao implements MsgService {
	private DBOpenHelper helper;

	public MsgDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	@Override
	public void addMsg(ContentValues values) {
		helper.getWritableDatabase().insert("msg", null, values);
		helper.close();
	}

	// 最新的一条消息
	@Override
	public Map<String, String> viewMsg(String selection, String[] selectionArgs) {
		// Sorting by Msg_Id descending with limit 1 yields only the highest-id matching row, or an
		// empty map when nothing matches; a null selection matches every row.
		Map<String, String> msg = DBOpenHelper.firstRow(helper.getReadableDatabase().query("msg", null, selection,
				selectionArgs, null, null, "Msg_Id desc", "1"));
		helper.close();
		return msg;
	}
}
