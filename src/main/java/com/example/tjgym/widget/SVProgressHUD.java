/*
 * Keeps one progress-spinner dialog per Context in a weak map. The dialog is created on first use
 * and reused by later show calls, and dismiss removes it, so the next call builds a fresh one.
 */
package com.example.tjgym.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.example.tjgym.R;

import java.util.Map;
import java.util.WeakHashMap;

// 加载动画，每个界面（Context）一个
public class SVProgressHUD {

	public enum SVProgressHUDMaskType {
		ClearCancel // 背景不变暗，点击可取消
	}

	private static final Map<Context, Dialog> huds = new WeakHashMap<Context, Dialog>();

	public static void showWithMaskType(Context context, SVProgressHUDMaskType maskType) {
		Dialog hud = hud(context);
		// These settings stay on the cached dialog for later show calls with the same Context
		// until dismiss drops it; maskType itself does not change what is set.
		hud.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		hud.setCancelable(true);
		hud.setCanceledOnTouchOutside(true);
		show(context);
	}

	public static void show(Context context) {
		Dialog hud = hud(context);
		if (!hud.isShowing()) {
			hud.show();
		}
	}

	public static void dismiss(Context context) {
		// Removing before dismissing means the next show builds a new, non-cancelable dialog.
		Dialog hud = huds.remove(context);
		if (hud != null) {
			hud.dismiss();
		}
	}

	private static Dialog hud(Context context) {
		Dialog hud = huds.get(context);
		if (hud == null) {
			hud = new Dialog(context, R.style.CustomDialog);
			hud.setContentView(new ProgressBar(context));
			// New dialogs start non-cancelable; only showWithMaskType makes them cancelable.
			hud.setCancelable(false);
			huds.put(context, hud);
		}
		return hud;
	}
}
