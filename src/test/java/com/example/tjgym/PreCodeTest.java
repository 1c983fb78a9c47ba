/*
 * Tests the exchange-code list fragment tagged "use_pre_code" in PreCode. It checks one code's
 * price and end date, and that pulling down empties the list and then reloads it. It also checks
 * that loading past the end keeps the rows, and covers the toasts for a user with no codes and for
 * an unreachable back end.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PreCodeTest extends BackendCase {

	private ListView open() {
		Activity screen = Robolectric.buildActivity(PreCode.class, new Intent(context, PreCode.class)).setup().get();
		return (ListView) screen.getFragmentManager().findFragmentByTag("use_pre_code").getView();
	}

	@Test
	public void codesShowPriceAndEndDateAndRefresh() throws Exception {
		storeUser("13800000001");
		ListView list = open();
		waitFor(() -> list.getCount() == 3); // the pull header, one code and the footer
		assertEquals(Arrays.asList("¥50", "有效期至：2027-06-30"), row(list, 1));
		ListAdapter before = list.getAdapter();
		// Backend.handle is synchronized on this same object, so the refresh request waits until
		// the block ends. A count of 2 means only the header and footer are left.
		synchronized (backend) { // the back end answers only once the emptied list is on screen
			pullDown(list);
			waitFor(() -> list.getAdapter().getCount() == 2);
			idle(100);
			assertFalse(texts(list).contains("¥50"));
		}
		// The refreshed list arrives in a new adapter, so the test waits for the adapter to be
		// replaced, not just for the count.
		waitFor(() -> list.getAdapter() != before && list.getCount() == 3);
		loadMore(list);
		waitFor(() -> ShadowToast.showedToast("暂无数据"));
		assertEquals(3, list.getCount());
	}

	@Test
	public void noCodesSaysNoRecord() throws Exception {
		storeUser("13900000002");
		open();
		waitFor(() -> ShadowToast.showedToast("暂无记录"));
	}

	@Test
	public void unreachableBackEndEndsLoading() throws Exception {
		storeUser("13800000001");
		// With the server stopped, the request fails, and the loading dialog must still close.
		Backend.stop();
		open();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}
}
