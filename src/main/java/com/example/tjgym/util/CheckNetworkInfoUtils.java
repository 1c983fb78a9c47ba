/*
 * Reports whether mobile or Wi-Fi networking is up, asking the connectivity service about each of
 * the two types in turn and answering as soon as one qualifies.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkInfoUtils {
	private Context context;

	public CheckNetworkInfoUtils(Context context) {
		this.context = context;
	}

	// 移动网络或WiFi已连接或正在连接
	public boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			NetworkInfo.State state = conMan.getNetworkInfo(type).getState();
			// CONNECTING counts as well, so true can come back before any traffic can flow; mobile
			// is checked before Wi-Fi.
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				return true;
			}
		}
		return false;
	}
}
