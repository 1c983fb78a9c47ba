/*
 * EditText with only the inflation constructor, so it can be used from XML layouts but not created
 * in code from a Context alone.
 */
package com.example.tjgym.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// 注册页的手机号输入框
public class RegistBiuEditText extends EditText {
	public RegistBiuEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
