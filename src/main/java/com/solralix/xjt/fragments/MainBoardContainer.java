/*
 * Fragment subclass with no members of its own.
 */
package com.solralix.xjt.fragments;

import android.support.v4.app.Fragment;

public class MainBoardContainer extends Fragment{
}
