/*
 * Settings screen whose only wired control, about_us, starts ActivityAboutSupper; the tests open
 * this screen, click that view and expect exactly that activity's intent.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

// 系统设置
public class SystemSet extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		findViewById(R.id.about_us).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SystemSet.this, ActivityAboutSupper.class));
			}
		});
	}
}
