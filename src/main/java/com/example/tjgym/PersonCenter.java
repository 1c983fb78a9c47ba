/*
 * An activity with no members; it adds nothing to Activity.
 */
package com.example.tjgym;

import android.app.Activity;

public class PersonCenter extends Activity {
}
