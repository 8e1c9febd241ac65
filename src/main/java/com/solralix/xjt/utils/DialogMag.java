/*
 * Builds dialogs from a context; the caller decides when to show and dismiss them.
 */
package com.solralix.xjt.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogMag {

	/**
	 * A waiting dialog with a spinner; the caller shows it.
	 */
	public static Dialog buildDialog2(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// Returned as a plain Dialog, so callers only need show and dismiss.
		return dialog;
	}
}
