/*
 * Each call writes one info line; e.g. viewingScreen("Help") logs "viewing Help" under the
 * Talvarex.Analytics tag.
 */
package com.versentbooks.util;

import android.util.Log;

import com.versentbooks.core.Application;

// No analytics service is configured: screens viewed are recorded in the log.
public class Analytics {

	public static void viewingScreen(String screen) {
		Log.i(Application.TAG("Analytics"), "viewing " + screen);
	}
}
