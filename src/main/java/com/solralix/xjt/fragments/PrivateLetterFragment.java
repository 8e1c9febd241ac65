/*
 * Being static, the map is one per process, shared by all instances and kept when a fragment is
 * recreated.
 */
package com.solralix.xjt.fragments;

import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * The private letters' unread counts, by sender.
 */
public class PrivateLetterFragment extends Fragment {
	public static HashMap<String, Integer> letterMap = new HashMap<String, Integer>();
}
