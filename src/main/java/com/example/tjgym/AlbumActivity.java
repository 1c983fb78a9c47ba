/*
 * An activity whose only member is a static Bitmap, shared across the whole process.
 */
package com.example.tjgym;

import android.app.Activity;
import android.graphics.Bitmap;

public class AlbumActivity extends Activity {
	public static Bitmap bitmap;
}
