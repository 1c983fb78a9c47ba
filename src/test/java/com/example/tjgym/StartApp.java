package com.example.tjgym;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (the README's start command; not one of the tests):
 * starts the back end, stores the user given as -Duser=PHONE if any, starts the launcher
 * activity and prints what its window and open dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends BackendCase {
	@Test
	public void start() throws Exception {
		String phone = System.getProperty("user");
		if (phone != null && !phone.isEmpty()) {
			storeUser(phone);
		}
		Activity main = launch();
		idle(3000);
		System.out.println("== " + main.getClass().getSimpleName() + " window: " + texts(main.getWindow().getDecorView()));
		System.out.println("== dialogs: " + dialogTexts());
	}
}
