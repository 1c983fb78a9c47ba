/*
 * Reads this app's own package info from the package manager to report the installed version code
 * and name, falling back to -1 or an empty string when the lookup fails.
 */
package com.example.tjgym;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

public class Common {
	// 当前安装的版本号
	public static int getVerCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? -1 : info.versionCode;
	}

	// 当前安装的版本名
	public static String getVerName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 asks for no extra details such as activities or signatures; a
			// NameNotFoundException becomes null, which both getters turn into their fallbacks.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
