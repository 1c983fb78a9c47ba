// Stand-in for xUtils' entry point (xUtils is not served): x.image().bind hands the load
// to Universal Image Loader, which MyApplication sets up.
package org.xutils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class x {
	private static final ImageManager IMAGE = new ImageManager();

	public static ImageManager image() {
		return IMAGE;
	}

	public static class ImageManager {
		public void bind(ImageView view, String url) {
			ImageLoader.getInstance().displayImage(url, view);
		}
	}
}
