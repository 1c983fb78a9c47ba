/*
 * An activity with no code of its own; Activity supplies all behaviour.
 */
package com.example.tjgym;

import android.app.Activity;

public class MyFriends extends Activity {
}
