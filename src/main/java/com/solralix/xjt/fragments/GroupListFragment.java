/*
 * The static map is shared by every instance and outlives each fragment.
 */
package com.solralix.xjt.fragments;

import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * The fan groups' unread counts, by group.
 */
public class GroupListFragment extends Fragment {
	public static HashMap<String, Integer> ftuanMap = new HashMap<String, Integer>();
}
