/*
 * Robolectric test that walks from the settings screen to the about screen. It checks that a tap
 * on the about screen's download control writes exactly one non-empty image into the public
 * Pictures folder and hands its path to MediaScannerConnection, and then that go_back finishes the
 * screen. It uses BackendCase's click, which runs the main looper briefly and returns the intent
 * the tap started.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutSupperTest extends BackendCase {

	@Test
	public void settingsOpenAboutWhoseQrCodeIsSavedToPictures() throws Exception {
		// setup drives the activity through creation and resume, so its click listeners are in
		// place before the click.
		Activity settings = Robolectric.buildActivity(SystemSet.class, new Intent(context, SystemSet.class)).setup().get();
		Intent intent = click(settings.findViewById(R.id.about_us));
		assertEquals(ActivityAboutSupper.class.getName(), intent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(ActivityAboutSupper.class, intent).setup().get();
		click(about.findViewById(R.id.iv_super_dolowd));
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Expecting exactly one file means the Pictures folder must hold nothing else at this
		// point.
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		// Robolectric's shadow records every path passed to MediaScannerConnection.scanFile, so
		// this proves the scan used that route rather than a broadcast.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		click(about.findViewById(R.id.go_back));
		assertTrue(about.isFinishing());
	}
}
