/*
 * Single, eagerly built holder of theme settings read from string resources.
 */
package com.versentbooks.util;

import android.text.TextUtils;

import com.pf.bruno.R;
import com.versentbooks.core.Application;

public class Theme {

	private static final Theme instance = new Theme();

	public static Theme getInstance() {
		return instance;
	}

	// The message shown instead of the help screen, or null when the redirect_help setting is empty.
	public String redirectHelp() {
		// Read fresh on each call, so it needs the Application instance to exist.
		String message = Application.getInstance().getString(R.string.redirect_help);
		return TextUtils.isEmpty(message) ? null : message;
	}
}
