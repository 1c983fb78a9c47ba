/*
 * Tests the user's own package screen, which holds two list fragments tagged "jingxuanka" and
 * "yearcard". These are filled from the back end's combo and year answers. The tests check row
 * texts, the state labels and their text colours, the two toasts for a user without cards, and
 * that answers arriving after the activity is destroyed end without an error.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPackageTest extends BackendCase {

	/**
	 * The extra from=main is the same one the drawer's mypackage entry sends.
	 */
	private ActivityController<MyPackage> build() {
		return Robolectric.buildActivity(MyPackage.class, new Intent(context, MyPackage.class).putExtra("from", "main"))
				.setup();
	}

	/** Opens the screen with the back end's answers coming after the old one-second wait. */
	private FragmentActivity open() throws Exception {
		return slowly(1300, () -> build().get());
	}

	private int colour(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void cardsShowStateDatesAndColours() throws Exception {
		storeUser("13800000001");
		FragmentActivity screen = open();
		ListView cards = (ListView) screen.getSupportFragmentManager().findFragmentByTag("jingxuanka").getView();
		ListView years = (ListView) screen.getSupportFragmentManager().findFragmentByTag("yearcard").getView();
		// The signed-in user has three package cards and one year card. These lists have no
		// header, so rows count from 0, unlike the purchase list.
		waitFor(() -> cards.getCount() == 3 && years.getCount() == 1);
		assertEquals(Arrays.asList("【精选】月卡", "正常", "开始时间：2026-12-01", "到期时间：2026-12-31", "使用有效期：30天"),
				row(cards, 0));
		String[] states = { "正常", "冻结", "到期" };
		// Each pair holds the colours for package_money and package_time, in the same order as
		// states.
		int[][] colours = { { 0x31C37C, 0xeb6877 }, { 0xf49d46, 0xeb6877 }, { 0x99a1a3, 0x99a1a3 } };
		for (int i = 0; i < 3; i++) {
			View row = cards.getAdapter().getView(i, null, cards);
			assertEquals(states[i], ((TextView) row.findViewById(R.id.package_money)).getText().toString());
			// The 24-bit value is split into bytes. For example, 0xf49d46 gives rgb(0xf4, 0x9d,
			// 0x46); Color.rgb also sets full alpha, matching an opaque text colour.
			assertEquals(Color.rgb(colours[i][0] >> 16, colours[i][0] >> 8 & 255, colours[i][0] & 255), colour(row, R.id.package_money));
			assertEquals(Color.rgb(colours[i][1] >> 16, colours[i][1] >> 8 & 255, colours[i][1] & 255), colour(row, R.id.package_time));
		}
		View year = years.getAdapter().getView(0, null, years);
		assertEquals(Arrays.asList("年卡", "正常", "使用有效期：1年", "年卡编号：NK2026001"), texts(year));
		// This is the same value as the first pair's money colour, written as a colour string.
		assertEquals(Color.parseColor("#31C37C"), colour(year, R.id.T_State));
	}

	@Test
	public void userWithoutCardsIsToldSo() throws Exception {
		storeUser("13900000002");
		open();
		waitFor(() -> ShadowToast.showedToast("对不起，您还没有购买年卡"));
		waitFor(() -> ShadowToast.showedToast("对不起，您还没有购买套餐卡"));
	}

	@Test
	public void cardsAnsweredAfterLeavingAreDropped() throws Exception {
		storeUser("13800000001");
		// There is no assert: the test passes if nothing throws when the combo and year answers
		// come after destroy. It waits for both requests first so that the answers really arrive
		// late.
		slowly(0, () -> build().pause().stop().destroy());
		waitForRequest("a=combo");
		waitForRequest("a=year");
		idle(500);
	}
}
