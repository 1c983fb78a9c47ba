/*
 * A loading dialog in the CustomDialog style whose layout is set in the constructor, so setMessage
 * can write into its text view as soon as the dialog exists.
 */
package com.example.tigym.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.tjgym.R;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * The cast assumes id_tv_loadingmsg is a TextView in custom_progress_dialog.
	 */
	public void setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
	}
}
