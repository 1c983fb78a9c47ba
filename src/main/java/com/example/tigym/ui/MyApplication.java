/*
 * Application subclass that sets up the image loader with default settings and xUtils once, when
 * the process starts; its fields hold values that any component can reach through the application
 * object.
 */
package com.example.tigym.ui;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

public class MyApplication extends Application {
	// 是否提示更新，“暂不更新”后为false
	public boolean flag = true;
	public String Hot_HUATI_Title;
	/**
	 * Static, so it is shared process-wide without going through the application instance.
	 */
	public static String TiaoZaoType;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		x.Ext.init(this);
	}
}
