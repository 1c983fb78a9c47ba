/*
 * A fragment with no code of its own; it adds nothing to Fragment.
 */
package com.example.tjgym.fragment;

import android.app.Fragment;

public class Findfragment1 extends Fragment {
}
