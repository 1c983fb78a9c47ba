/*
 * Robolectric tests of the package purchase list, run against the back end that BackendCase
 * provides. open() starts BuyPackage through openList and waits until the ListView holds the
 * expected package rows plus two extra entries. The tests then check the row texts and the extras
 * each tapped row passes to its next screen. They also cover the buy and back buttons, refresh and
 * loading more, and the toast for an empty first page. Tests that call backend.data() change it
 * before the screen opens, so the screen reads the changed list.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyPackageTest extends BackendCase {

	/**
	 * screen is a one-element array so the caller also gets back the started activity; rows counts
	 * package rows only, and late is passed on to openList unchanged.
	 */
	private ListView open(Activity[] screen, int rows, boolean late) throws Exception {
		screen[0] = openList(BuyPackage.class, R.id.buypack, late);
		ListView list = screen[0].findViewById(R.id.buypack);
		// For example, open(screen, 2, false) waits until getCount() is 4.
		waitFor(() -> list.getCount() == rows + 2); // with the pull header and the footer
		return list;
	}

	@Test
	public void packagesOpenTheirBuyScreens() throws Exception {
		storeUser("13800000001");
		Activity[] screen = new Activity[1];
		ListView list = open(screen, 2, false);
		// Package rows start at position 1, because position 0 is the pull header.
		assertEquals(Arrays.asList(" 【精选】 月卡", "¥199", "使用有效期：30天"), row(list, 1));
		assertEquals(Arrays.asList(" 【VIP】 年度会员", "使用有效期至2017年12月31号"), row(list, 2));
		// The two packages go to different screens: the month card goes to BuyInfoTwo and carries
		// all its fields as extras, while the yearly one goes to BuyInfo and only its T_Id is
		// checked.
		list.performItemClick(null, 1, 0);
		Intent month = nextStarted();
		assertEquals(BuyInfoTwo.class.getName(), month.getComponent().getClassName());
		assertEquals("6", month.getStringExtra("T_Id"));
		assertEquals("月卡", month.getStringExtra("T_Name"));
		assertEquals("199", month.getStringExtra("T_Money"));
		assertEquals("30天不限次", month.getStringExtra("T_Content"));
		assertEquals("30", month.getStringExtra("T_UseState"));
		assertEquals("package", month.getStringExtra("from_act"));
		list.performItemClick(null, 2, 0);
		Intent year = nextStarted();
		assertEquals(BuyInfo.class.getName(), year.getComponent().getClassName());
		assertEquals("20", year.getStringExtra("T_Id"));
		// Nothing has been chosen on this screen, so buy only shows the toast.
		click(screen[0].findViewById(R.id.but_buy));
		assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
		click(screen[0].findViewById(R.id.go_back));
		assertTrue(screen[0].isFinishing());
	}

	@Test
	public void onePennyPackagesAreLeftOutAndTypesNamePrefixes() throws Exception {
		// The other tests see two rows from the same data, so setting T_yifen to "0" on the third
		// listed package is what lets it appear as row 3 here.
		backend.data().getJSONObject("packages").getJSONArray("list").getJSONObject(2).put("T_yifen", "0");
		ListView list = open(new Activity[1], 3, false);
		assertEquals(" 【优选】 一分钱体验", row(list, 3).get(0));
	}

	@Test
	public void refreshReloadsAndEndOfListKeepsRows() throws Exception {
		// Loading more at the end of the list must keep the count at 4 (two rows plus header and
		// footer), and position 2 must still be the yearly package.
		ListView list = open(new Activity[1], 2, true);
		refresh(list, 4);
		loadMore(list);
		assertEquals(4, list.getCount());
		list.performItemClick(null, 2, 0);
		assertEquals("20", nextStarted().getStringExtra("T_Id"));
	}

	@Test
	public void emptyFirstPageSaysNoData() throws Exception {
		backend.data().getJSONObject("packages").put("list", new JSONArray());
		// The screen is built directly rather than through open(), which would wait for rows that
		// never come.
		Robolectric.buildActivity(BuyPackage.class, new Intent(context, BuyPackage.class)).setup();
		waitFor(() -> ShadowToast.showedToast("暂无数据"));
	}
}
