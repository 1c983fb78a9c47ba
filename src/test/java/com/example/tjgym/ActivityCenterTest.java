/*
 * Robolectric tests of the activity list screen against the test back end: row texts and states,
 * item and menu navigation, pull-to-refresh, paging, and the login prompt when no user is stored.
 * Each test opens the screen through open, which waits until the list holds twelve entries. The
 * BackendCase helpers drive the main looper and read the back end's data and request log.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityCenterTest extends BackendCase {

	/**
	 * screen is a one-element array so that the caller gets the activity back along with the list;
	 * late makes the back end answer only after the still empty list is bound.
	 */
	private ListView open(Activity[] screen, boolean late) throws Exception {
		screen[0] = openList(ActivityCenter.class, R.id.xlv_activity_list, late);
		ListView list = screen[0].findViewById(R.id.xlv_activity_list);
		waitFor(() -> list.getCount() == 12); // the pull header, a page of ten and the footer
		return list;
	}

	@Test
	public void activitiesOpenForStoredUserAndMenuNavigates() throws Exception {
		// With a stored user, an item tap opens the web view instead of the login prompt.
		storeUser("13800000001");
		Activity[] screen = new Activity[1];
		ListView list = open(screen, false);
		// Position 1 is the first activity, since the pull header holds position 0.
		assertEquals(Arrays.asList("晨跑团", "即将开始", "已报名：5人", "2026-12-01", "活动剩余时间：0天0小时10分", "10金币"), row(list, 1));
		// performItemClick with a null view goes straight to the list's item click listener.
		list.performItemClick(null, 1, 0);
		Intent web = nextStarted();
		assertEquals(ActivityWebview.class.getName(), web.getComponent().getClassName());
		assertEquals("101", web.getStringExtra("Activity_Id"));
		// Each click returns the next intent from the application's started-activity queue, so
		// each check sees what its own tap started.
		assertEquals(ShowMain.class.getName(), click(screen[0].findViewById(R.id.showmain)).getComponent().getClassName());
		assertEquals(publish_dynamic.class.getName(), click(screen[0].findViewById(R.id.fabu)).getComponent().getClassName());
		assertEquals(VenueSearch1.class.getName(), click(screen[0].findViewById(R.id.venuebook)).getComponent().getClassName());
		assertEquals(LessonCenter.class.getName(), click(screen[0].findViewById(R.id.lesson)).getComponent().getClassName());
		assertEquals(ActivityMine.class.getName(), click(screen[0].findViewById(R.id.ll_bottom_menu_mine)).getComponent().getClassName());
		click(screen[0].findViewById(R.id.go_back));
		assertTrue(screen[0].isFinishing());
	}

	@Test
	public void eachStateHasItsText() throws Exception {
		// With late set, the empty list is bound before any data comes in, so rows appear only if
		// the adapter is told of the new data.
		ListView list = open(new Activity[1], true);
		String[] states = { "即将开始", "报名中", "报名已结束", "活动进行中", "活动结束" };
		for (int i = 0; i < states.length; i++) {
			// Rows 1 to 5 must show the five states in this order, so the back end's first five
			// activities must be in the same order.
			assertEquals(states[i], row(list, i + 1).get(1));
		}
		// Position 5 is the fifth activity, the ended one, built without a recycled view.
		View ended = list.getAdapter().getView(5, null, list);
		assertTrue(texts(ended).contains("活动剩余时间：0分（已结束）"));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.xianshi).getVisibility());
		// Passing the ended row as convertView checks that a reused view hides xianshi again for a
		// row that has not ended.
		assertEquals(View.GONE, list.getAdapter().getView(1, ended, list).findViewById(R.id.xianshi).getVisibility());
	}

	@Test
	public void refreshReloadsAndEndOfListKeepsRows() throws Exception {
		storeUser("13800000001");
		ListView list = open(new Activity[1], false);
		// refresh pulls the list down and waits until it holds twelve entries again.
		refresh(list, 12);
		loadMore(list);
		// 14 is the header, twelve activities and the footer, so the second page added two rows.
		assertEquals(14, list.getCount());
		// Position 12 is the twelfth activity, the last one on the second page.
		assertEquals("CrossFit挑战", row(list, 12).get(0));
		loadMore(list);
		// Loading past the end leaves the count at 14, so an empty page must not drop the rows
		// already shown.
		assertEquals(14, list.getCount());
		list.performItemClick(null, 12, 0);
		// Position 1 gave 101 and position 12 gives 112, so ids follow the list order.
		assertEquals("112", nextStarted().getStringExtra("Activity_Id"));
		refresh(list, 12);
		// The activities are kept so that they can be put back after the empty case.
		JSONArray activities = backend.data().getJSONArray("activities");
		backend.data().put("activities", new JSONArray());
		long asked = requests("a=activity");
		// With no activities, a refresh leaves two entries: the header and the footer.
		refresh(list, 2);
		waitFor(() -> requests("a=activity") > asked); // the empty page is in before the activities come back
		// Runs the looper for 200 ms so that whatever the empty answer posted is handled before
		// the data is put back.
		idle(200);
		backend.data().put("activities", activities);
		// A refresh after restoring the data must bring all twelve entries back.
		refresh(list, 12);
	}

	@Test
	public void withoutStoredUserRowAndPublishAskForLogin() throws Exception {
		Activity[] screen = new Activity[1];
		ListView list = open(screen, false);
		// With no stored user, an item tap opens a login prompt instead of the web view.
		list.performItemClick(null, 1, 0);
		// The prompt is read through Robolectric's record of the latest platform AlertDialog.
		assertEquals("是否登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Intent login = click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
		screen[0].findViewById(R.id.fabu).performClick();
		// Publishing with no stored user must also leave the latest alert dialog showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
