/*
 * An activity with no code of its own; it inherits everything from Activity.
 */
package com.example.tjgym;

import android.app.Activity;

public class LessonCenter extends Activity {
}
