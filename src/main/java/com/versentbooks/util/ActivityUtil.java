/*
 * Dialog helpers: a one-button message dialog, and a dismiss that swallows failures.
 */
package com.versentbooks.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pf.bruno.R;

public class ActivityUtil {

	public static void showErrorDialog(Activity activity, String title, String message) {
		showMessage(activity, title, message);
	}

	public static void showMessage(Activity activity, String title, String message) {
		// The okay button has no listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.okay, null).show();
	}

	public static void dismissNoException(DialogInterface dialog) {
		try {
			// Any exception is swallowed, including a null dialog's NullPointerException.
			dialog.dismiss();
		} catch (Exception e) {
			// the window may already be gone
		}
	}
}
