/*
 * An activity that only sets the activity_pre_code layout; it holds no state and handles no input
 * of its own.
 */
package com.example.tjgym;

import android.app.Activity;
import android.os.Bundle;

// 我的优惠码（UsePreCode）
public class PreCode extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_code);
	}
}
