/*
 * An activity with no code of its own; every behaviour comes from Activity.
 */
package com.example.tjgym;

import android.app.Activity;

public class ActivityWebview extends Activity {
}
