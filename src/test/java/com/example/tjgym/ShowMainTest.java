/*
 * Tests the main activity as started from the launcher. The areas covered are the offer and coupon
 * dialogs, the stored user's profile, head image and push tags, and the screens its buttons and
 * scan dialog open. Also checked are the login prompts without a user, the back-press toast, the
 * version check with download and install, and opening the drawer while new messages are stored.
 * Tests that change backend.data(), the stored user or a static field do so before launch, so the
 * screen reads the changed values.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.tjgym.db.DBOpenHelper;
import com.example.tjgym.db.MsgDao;
import com.example.tjgym.fragment.Findfragment1;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowMainTest extends BackendCase {

	@Test
	public void startsFromLauncherWithOfferDialogAndStoredUser() throws Exception {
		storeUser("13800000001");
		Activity main = slowly(1000, this::launch); // the profile comes after the old half-second wait
		assertTrue(main instanceof ShowMain);
		assertTrue(dialogTexts().contains("立即购买"));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.mainfragment) instanceof Findfragment1);
		TextView name = main.findViewById(R.id.user_name);
		waitFor(() -> "小健".equals(name.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_show_coach_photo).getVisibility());
		ImageView head = main.findViewById(R.id.cover_user_photo);
		waitFor(() -> head.getDrawable() != null);
		// The push stub keeps the last tag set it was given, so this checks that the app set
		// exactly these two tags.
		assertEquals(new HashSet<String>(Arrays.asList("13800000001", "1")), JPushInterface.tags);
	}

	@Test
	public void mainScreenNavigation() throws Exception {
		storeUser("13800000001");
		Activity main = launch();
		assertEquals(VenueSearch1.class.getName(), click(main.findViewById(R.id.venuebook)).getComponent().getClassName());
		assertEquals(LessonCenter.class.getName(), click(main.findViewById(R.id.lesson)).getComponent().getClassName());
		assertEquals(ActivityCenter.class.getName(), click(main.findViewById(R.id.activi)).getComponent().getClassName());
		assertEquals(ActivityMine.class.getName(), click(main.findViewById(R.id.ll_bottom_menu_mine)).getComponent().getClassName());
		assertEquals(ActivityMine.class.getName(), click(main.findViewById(R.id.tv_min_log_set)).getComponent().getClassName());
		assertEquals(publish_dynamic.class.getName(), click(main.findViewById(R.id.fabu)).getComponent().getClassName());
		assertEquals(publish_dynamic.class.getName(), click(main.findViewById(R.id.tv_top_right_plus)).getComponent().getClassName());
		// The scan dialog has three buttons. ib_wel_dia_login starts the capture screen with
		// classid "activity", and ib_wel_dia_close starts it with "venue". ib_wel_dia_regi starts
		// nothing and closes the dialog.
		click(main.findViewById(R.id.but_sao));
		Intent scan = click(dialogView(R.id.ib_wel_dia_login));
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		assertEquals("activity", scan.getStringExtra("classid"));
		click(main.findViewById(R.id.but_sao));
		assertEquals("venue", click(dialogView(R.id.ib_wel_dia_close)).getStringExtra("classid"));
		click(main.findViewById(R.id.but_sao));
		assertNull(click(dialogView(R.id.ib_wel_dia_regi)));
		assertNull(dialogView(R.id.ib_wel_dia_regi));
		// A single back press only shows the toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		idle(2500); // lets the second press go back to being a first one
	}

	@Test
	public void withoutStoredUserPublishHeadIconAndBuyAskForLogin() throws Exception {
		// In the update test, verCode 1 brings no update dialog and 2 does, so 1 keeps that dialog
		// from covering the login prompts.
		backend.data().getJSONObject("version").put("verCode", 1); // no update dialog over the prompts
		Activity main = launch();
		// Each of the three entries asks for login, and the negative button starts nothing.
		for (int id : new int[] { R.id.fabu, R.id.tv_top_right_plus, R.id.qwe }) {
			click(main.findViewById(id));
			assertTrue(dialogTexts().contains("是否登录"));
			assertNull(click(dialogView(R.id.btn_neg)));
		}
		click(dialogView(R.id.ib_buy_pac_btn));
		// Without a user, buying from the offer dialog also asks for login, and confirming opens
		// MainActivity.
		assertEquals(MainActivity.class.getName(), click(dialogView(R.id.btn_pos)).getComponent().getClassName());
	}

	@Test
	public void offerDialogBuysForStoredUserAndCloses() throws Exception {
		storeUser("13800000001");
		launch();
		assertEquals(BuyPackage.class.getName(), click(dialogView(R.id.ib_buy_pac_btn)).getComponent().getClassName());
		click(dialogView(R.id.ib_buy_pac_close));
		assertNull(dialogView(R.id.ib_buy_pac_close));
	}

	@Test
	public void couponDialogOpensBuyPackage() throws Exception {
		storeUser("13800000001");
		slowly(1000, this::launch);
		// The coupon dialog appears only after the back end answers the coupon claim, hence the
		// wait.
		waitFor(() -> dialogView(R.id.ib_get_btn) != null);
		assertEquals(BuyPackage.class.getName(), click(dialogView(R.id.ib_get_btn)).getComponent().getClassName());
		assertNull(dialogView(R.id.ib_get_btn));
	}

	@Test
	public void couponTakenBeforeOrUnknownUserIsToldSo() throws Exception {
		storeUser("13800000001");
		launch();
		waitFor(() -> dialogView(R.id.ib_get_btn) != null);
		// The second launch claims again with the same Id, so the back end answers that it was
		// taken before.
		launch();
		waitFor(() -> ShadowToast.showedToast("您已经领取过此优惠券"));
		// After the back end's Id is changed to "100", the app still sends the old Id, so no user
		// matches and the answer is "unknown user".
		user("13800000001").put("Id", "100");
		launch();
		waitFor(() -> ShadowToast.showedToast("用户不存在"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Activity main = launch();
		click(main.findViewById(R.id.but_search));
		waitFor(() -> dialogTexts().contains("软件更新"));
		assertEquals("更新", ((TextView) dialogView(R.id.btn_pos)).getText().toString());
		dialogView(R.id.btn_pos).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installed file must be as long as the served apk, showing that the whole download
		// was written.
		assertEquals(new File("stubs/static/apk/tjGym.apk").length(), new File(install[0].getData().getPath()).length());
	}

	@Test
	public void updateIsOfferedOnlyForNewerVersionUntilDeclined() throws Exception {
		backend.data().getJSONObject("version").put("verCode", 1);
		Activity main = launch();
		// Round 0 at verCode 1 offers nothing. Round 1 at verCode 2 offers the update, which is
		// then declined. Round 2, still at verCode 2, must not offer it again.
		for (int round = 0; round < 3; round++) {
			click(main.findViewById(R.id.but_search));
			idle(1000);
			assertEquals(round == 1, dialogTexts().contains("软件更新"));
			if (round == 1) {
				click(dialogView(R.id.btn_neg)); // 暂不更新
			}
			backend.data().getJSONObject("version").put("verCode", 2);
		}
	}

	@Test
	public void headIconOpensDrawerAndStoresNewMessages() throws Exception {
		storeUser("13800000001");
		// One message with Msg_Id 11 is stored before launch, so after the drawer opens both the
		// kept and the new messages can be counted.
		ContentValues stored = new ContentValues();
		stored.put("Msg_Id", 11);
		stored.put("Msg_Type", "1");
		stored.put("Msg_Content", "您报名的晨跑团即将开始");
		stored.put("Msg_ItemId", 101);
		stored.put("Msg_Time", "2026-12-10 08:00");
		new MsgDao(context).addMsg(stored);
		// if_read is static, so it is reset here; its value of 1 at the end then shows that this
		// run set it.
		ShowMain.if_read = 0;
		Activity main = launch();
		slowly(1000, () -> click(main.findViewById(R.id.qwe))); // the messages come after the old half-second wait
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// Calling computeScroll on each poll drives the drawer's slide forward until it reports
		// open.
		waitFor(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
		// The newest stored message becomes Msg_Id 12. Together with the count of 2 below, this
		// means the message stored earlier is kept and one new message is added.
		waitFor(() -> "12".equals(new MsgDao(context).viewMsg(null, null).get("Msg_Id")));
		assertEquals(1, ShowMain.if_read);
		Cursor rows = new DBOpenHelper(context).getReadableDatabase().rawQuery("select count(*) from msg", null);
		rows.moveToFirst();
		assertEquals(2, rows.getInt(0));
		rows.close();
		assertFalse(new MsgDao(context).viewMsg(null, null).isEmpty());
	}
}
