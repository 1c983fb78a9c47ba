/*
 * An activity with no code of its own; Activity supplies all of its behaviour.
 */
package com.example.tjgym;

import android.app.Activity;

public class ActivityMine extends Activity {
}
