/*
 * Dialog whose layout and clickable button ids are fixed at construction and bound in onCreate;
 * every click goes to one listener, which tells the buttons apart by the view it receives. The
 * public constructor uses the buy-package layout, and subclasses pass their own layout and ids.
 */
package com.example.tjgym.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.example.tjgym.R;

// 套餐推荐对话框：购买、关闭两个按钮交给监听器
public class CustomDialog extends Dialog implements View.OnClickListener {

	public interface LeaveMyDialogListener {
		void onClick(View view);
	}

	private LeaveMyDialogListener listener;
	private int layout;
	private int[] buttons;

	public CustomDialog(Context context, int theme, LeaveMyDialogListener listener) {
		this(context, theme, listener, R.layout.dialog_buy_package, R.id.ib_buy_pac_btn, R.id.ib_buy_pac_close);
	}

	/**
	 * Every id in buttons must exist in layout, or findViewById returns null and onCreate throws.
	 */
	protected CustomDialog(Context context, int theme, LeaveMyDialogListener listener, int layout, int... buttons) {
		super(context, theme);
		this.listener = listener;
		this.layout = layout;
		this.buttons = buttons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		// Binding happens in onCreate rather than in the constructor because the content view is
		// set only there.
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is not checked for null, so a click with none set throws.
		listener.onClick(v);
	}
}
