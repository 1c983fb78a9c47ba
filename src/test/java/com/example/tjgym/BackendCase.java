package com.example.tjgym;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tjgym.db.UserDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
		JSONObject user = user(phone);
		new UserDao(context).addUser(new Object[] { 1, user.getString("Id"), user.getString("UserNickName"),
				user.getString("UserHeadImg"), user.getString("IMSDKUserId"), user.getString("IMSDKPassWord"), phone, "" });
	}

	/** The back end's record of the user with this phone. */
	protected JSONObject user(String phone) throws Exception {
		JSONArray users = backend.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("UserPhone").equals(phone)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The activity that the launcher intent names, built and shown. */
	protected Activity launch() throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(main, intent).setup().get();
	}

	/** Starts a screen while the back end holds its answers for this long, so that they come late. */
	protected <T> T slowly(long millis, Callable<T> start) throws Exception {
		synchronized (backend) {
			T started = start.call();
			idle(millis);
			return started;
		}
	}

	/** How many requests whose address holds this text the back end has had. */
	protected long requests(String part) {
		return backend.requests().stream().filter(r -> r.contains(part)).count();
	}

	/** Starts a list screen; with late, the back end answers only once its still empty list is bound. */
	protected <T extends Activity> T openList(Class<T> screen, int list, boolean late) throws Exception {
		return slowly(0, () -> {
			T opened = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
			ListView bound = opened.findViewById(list);
			waitFor(() -> !late || bound.getAdapter() != null);
			return opened;
		});
	}

	/** Waits, without running the main looper, until the back end has a request whose address holds this text. */
	protected void waitForRequest(String part) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (requests(part) == 0) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			step(10);
		}
	}

	/** Runs the main looper for about this long, on its clock and on the wall clock alike. */
	protected static void idle(long millis) {
		for (long waited = 0; waited < millis; waited += 50) {
			step(50);
		}
	}

	private static void step(long sleep) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(sleep);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts that a person sees in this view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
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

	/** The next activity that the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks the view, runs what the click posted and returns the activity it started, or null. */
	protected static Intent click(View view) {
		view.performClick();
		idle(50);
		return nextStarted();
	}

	/** A finger pulling the list down from its top and letting go. */
	protected static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		for (int y = 0; y <= 400; y += 50) {
			int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, 10 + y, 0));
		}
	}

	/** A tap on the load-more footer, waiting until the list has loaded the next page. */
	protected static void loadMore(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		TextView hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		waitFor(() -> "查看更多".equals(hint.getText().toString()));
	}

	/**
	 * Pulls the list down to refresh it. The back end answers only once the emptied list is on
	 * screen, so the new rows show only if the app tells the list of them.
	 */
	protected void refresh(ListView list, int count) {
		ListAdapter before = list.getAdapter();
		synchronized (backend) {
			pullDown(list);
			waitFor(() -> list.getAdapter() != before);
			idle(100);
		}
		waitFor(() -> list.getAdapter().getCount() == count);
		assertEquals(count, list.getCount());
	}

	/** The texts that the list shows at this position. */
	protected static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The view with this id in a dialog that is showing, or null. */
	protected static View dialogView(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View view = dialog.findViewById(id);
			if (dialog.isShowing() && view != null) {
				return view;
			}
		}
		return null;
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
