/*
 * Tests the drawer fragment tagged "LEFT" inside the main activity. With a stored user, it shows
 * the profile, and each entry starts its screen with set extras; the contact entry dials the
 * number the back end gives. Without a user, it offers register and login and asks for login
 * before other entries, and login is refused when every network type is disconnected. A contact
 * answer that arrives after the activity is destroyed must start nothing.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest extends BackendCase {

	/**
	 * Finds the fragment by its tag through the platform FragmentManager and returns its root
	 * view, where each test looks up the drawer's ids.
	 */
	private View drawer(Activity main) {
		return main.getFragmentManager().findFragmentByTag("LEFT").getView();
	}

	@Test
	public void loggedInDrawerShowsUserAndOpensEntries() throws Exception {
		storeUser("13800000001");
		View left = drawer(launch());
		TextView name = left.findViewById(R.id.user_name);
		// The name arrives from the back end after the screen opens, so it is polled rather than
		// asserted at once.
		waitFor(() -> "小健".equals(name.getText().toString()));
		assertEquals("每天进步一点点", ((TextView) left.findViewById(R.id.tv_my_signature)).getText().toString());
		assertEquals(View.VISIBLE, left.findViewById(R.id.coach_photo).getVisibility());
		assertEquals(View.VISIBLE, left.findViewById(R.id.rl_have_login).getVisibility());
		assertEquals(View.GONE, left.findViewById(R.id.rl_have_no_login).getVisibility());
		// The merchant entry only becomes visible once its answer arrives, and its foot_id extra
		// "7" comes from the user's back-end data.
		waitFor(() -> left.findViewById(R.id.shangjiacenter).getVisibility() == View.VISIBLE);
		Intent mall = click(left.findViewById(R.id.shangjiacenter));
		assertEquals(MallSelected.class.getName(), mall.getComponent().getClassName());
		assertEquals("7", mall.getStringExtra("foot_id"));
		Intent myPackage = click(left.findViewById(R.id.mypackage));
		assertEquals(MyPackage.class.getName(), myPackage.getComponent().getClassName());
		assertEquals("main", myPackage.getStringExtra("from"));
		assertEquals(PreCode.class.getName(), click(left.findViewById(R.id.myexchange)).getComponent().getClassName());
		assertEquals(SystemSet.class.getName(), click(left.findViewById(R.id.myset)).getComponent().getClassName());
		assertEquals(YUyue.class.getName(), click(left.findViewById(R.id.myreservation)).getComponent().getClassName());
		assertEquals("consumption", click(left.findViewById(R.id.consumption)).getStringExtra("record"));
		assertEquals("nofirst", click(left.findViewById(R.id.mydata)).getStringExtra("MyData"));
		// performClick plus polling is used here because the dial intent starts only after the
		// back end answers the tel request.
		left.findViewById(R.id.lianxiwomen).performClick();
		Intent[] dial = new Intent[1];
		waitFor(() -> (dial[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
		// The number comes from the "tel" value in the back end's data.
		assertEquals("tel:4008001234", dial[0].getData().toString());
	}

	@Test
	public void loggedOutDrawerRegistersLogsInOrAsksForLogin() throws Exception {
		View left = drawer(launch());
		assertEquals(View.VISIBLE, left.findViewById(R.id.rl_have_no_login).getVisibility());
		assertEquals(View.GONE, left.findViewById(R.id.rl_have_login).getVisibility());
		assertEquals(RegisterActivity.class.getName(), click(left.findViewById(R.id.tv_mine_register)).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), click(left.findViewById(R.id.tv_mine_login)).getComponent().getClassName());
		// myfriend needs a signed-in user, so while signed out it opens the login dialog, whose
		// positive button leads to MainActivity.
		click(left.findViewById(R.id.myfriend));
		assertTrue(dialogTexts().contains("是否登录"));
		assertEquals(MainActivity.class.getName(), click(dialogView(R.id.btn_pos)).getComponent().getClassName());
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
		// Both mobile and wifi are set to DISCONNECTED so that no connection is reported. The
		// login entry then starts nothing, and it shows the network toast instead.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertEquals(null, click(left.findViewById(R.id.tv_mine_login)));
		assertEquals("请检查你的网络哦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactAnsweredAfterLeavingStartsNothing() throws Exception {
		ActivityController<ShowMain> main = Robolectric.buildActivity(ShowMain.class).setup();
		slowly(0, () -> { // the number comes once the screen is gone
			drawer(main.get()).findViewById(R.id.lianxiwomen).performClick();
			return main.pause().stop().destroy();
		});
		// First waits until the tel request has reached the back end, then idles so a late answer
		// has time to be handled. A null next intent shows that the answer was dropped.
		waitForRequest("a=tel");
		idle(500);
		assertNull(nextStarted());
	}
}
