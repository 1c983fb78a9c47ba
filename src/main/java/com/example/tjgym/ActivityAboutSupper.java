/*
 * Shows a screen whose image, when tapped, saves a bundled picture to the device gallery through
 * ScannerUtils. initView wires the back button to finish and decodes the drawable once into the
 * bitmap field. Both save methods pass that same bitmap and differ only in the ScannerType they
 * request.
 */
package com.example.tjgym;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.tjgym.util.ScannerUtils;

public class ActivityAboutSupper extends Activity{
	private ImageButton imageButton;
	private ImageView iv_super_dolowd;
	private Bitmap bitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call must stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.activity_about_supper);
		
		initView();
	}
	
	private void initView(){
		imageButton = (ImageButton) findViewById(R.id.go_back);
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Decoded once here and reused by both save methods, so neither may run before initView
		// has set it.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gong_zong_hao);
		iv_super_dolowd = (ImageView) findViewById(R.id.iv_super_dolowd);
		iv_super_dolowd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMedia();
			}
		});
	}
	
	public void onReceiver(){
		ScannerUtils.saveImageToGallery(this, bitmap, ScannerUtils.ScannerType.RECEIVER);
	}
	
	public void onMedia(){
		// Tapping the image lands here, with the MEDIA type.
		ScannerUtils.saveImageToGallery(this, bitmap, ScannerUtils.ScannerType.MEDIA);
	}
}
