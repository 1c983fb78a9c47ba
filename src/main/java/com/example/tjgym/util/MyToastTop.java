/*
 * Wraps a short toast anchored at the top centre of the screen; the toast is built once in the
 * constructor and show displays it.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

// 显示在屏幕上方的提示
public class MyToastTop {
	private Toast toast;

	public MyToastTop(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
	}

	public void show() {
		toast.show();
	}
}
