/*
 * A fragment with no members; Fragment supplies all of its behaviour.
 */
package com.example.tjgym.fragment;

import android.app.Fragment;

public class FindfragmentTiaoZao extends Fragment {
}
