/*
 * An activity with no members; it inherits everything from Activity.
 */
package com.example.tjgym;

import android.app.Activity;

public class MyData extends Activity {
}
