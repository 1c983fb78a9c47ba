package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowMainTest extends BackendCase {

	@Test
	public void startsFromLauncherWithOfferDialogAndStoredUser() throws Exception {
		storeUser("13800000001");
		final Activity main = launch();
		assertTrue(main instanceof ShowMain);
		assertTrue(dialogTexts().contains("立即购买"));
		final TextView name = (TextView) main.findViewById(R.id.user_name);
		waitFor(() -> "小健".equals(name.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_show_coach_photo).getVisibility());
	}
}
