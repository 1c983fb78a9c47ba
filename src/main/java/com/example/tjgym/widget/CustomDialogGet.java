/*
 * A CustomDialog set up with the get-coupon layout and its get and close button ids; the rest of
 * its behaviour comes from CustomDialog.
 */
package com.example.tjgym.widget;

import android.content.Context;

import com.example.tjgym.R;

// 领取优惠券对话框：领取、关闭两个按钮交给监听器
public class CustomDialogGet extends CustomDialog {

	public CustomDialogGet(Context context, int theme, LeaveMyDialogListener listener) {
		super(context, theme, listener, R.layout.dialog_get_coupon, R.id.ib_get_btn, R.id.ib_get_close);
	}
}
