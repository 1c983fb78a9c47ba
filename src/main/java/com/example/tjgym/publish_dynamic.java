/*
 * An activity with no code of its own; the tests expect the activity list's publish control to
 * start it.
 */
package com.example.tjgym;

import android.app.Activity;

public class publish_dynamic extends Activity {
}
