/*
 * Saves a bitmap as a JPEG in the public Pictures folder, then asks the media scanner to index the
 * new file, either by broadcast or through MediaScannerConnection, so that gallery apps can list
 * it.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScannerUtils {

	// 通知媒体库的方式：广播或 MediaScannerConnection
	public enum ScannerType {
		RECEIVER, MEDIA
	}

	// 把图片存入系统相册（Pictures），再让媒体库扫描它
	public static void saveImageToGallery(Context context, Bitmap bmp, ScannerType type) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is not checked; if the folder is still missing, opening the stream
		// fails and the IOException branch returns.
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting; on an IOException the method returns before
			// any scan is requested, so nothing is indexed.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Any type other than RECEIVER, null included, takes the MediaScannerConnection path,
		// whose recorded path the about-screen test checks.
		if (type == ScannerType.RECEIVER) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} else {
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		}
	}
}
