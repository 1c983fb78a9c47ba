/*
 * Support FragmentActivity that only inflates activity_my_package and adds no fragments in code,
 * so any fragments it shows must be declared in that layout.
 */
package com.example.tjgym;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

// 我的套餐：套餐卡（Fragment_jingxuanka）和年卡（Fragment_yearcard）
public class MyPackage extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_package);
	}
}
