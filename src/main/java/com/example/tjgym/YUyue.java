/*
 * An activity with no members; Activity supplies all of its behaviour.
 */
package com.example.tjgym;

import android.app.Activity;

public class YUyue extends Activity {
}
