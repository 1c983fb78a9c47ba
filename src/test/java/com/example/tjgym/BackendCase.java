package com.example.tjgym;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tjgym.db.UserDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Starts the stand-in back end around each test, and the waits and looks the tests share. */
public abstract class BackendCase {
	protected Backend backend;
	protected Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@After
	public void stopBackend() {
		Backend.stop();
	}

	/** Stores the back end's user with this phone as the logged-in user, as a login does. */
	protected void storeUser(String phone) throws Exception {
		JSONObject user = backend.user(phone);
		new UserDao(context).addUser(new Object[] { 1, user.getString("Id"), user.getString("UserNickName"),
				user.getString("UserHeadImg"), user.getString("IMSDKUserId"), user.getString("IMSDKPassWord"), phone, "" });
	}

	/** The activity that the launcher intent names, built and shown. */
	protected Activity launch() throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(main, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			idle(50);
		}
	}

	/** Runs the main looper for about this long. */
	protected static void idle(long millis) {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts that a person sees in this view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The texts of every dialog that is showing. */
	protected static List<String> dialogTexts() {
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				texts.addAll(texts(dialog.getWindow().getDecorView()));
			}
		}
		return texts;
	}
}
