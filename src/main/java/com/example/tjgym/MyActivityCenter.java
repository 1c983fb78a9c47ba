/*
 * An activity with no code of its own; it adds nothing to Activity.
 */
package com.example.tjgym;

import android.app.Activity;

public class MyActivityCenter extends Activity {
}
