/*
 * Application object that keeps a static handle to itself for code without a Context. It sets up
 * Facebook only when an app id is configured, counts running activities, and supplies HTTP clients
 * and the card-expiry year list. Static methods that use the handle work only after onCreate has
 * run.
 */
package com.versentbooks.core;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.pf.bruno.R;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("deprecation")
public class Application extends android.app.Application {

	private static Application instance;

	// Activities started and not yet stopped.
	private static int activities = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else here, because hasFacebookId on the next line already reads it.
		instance = this;
		if (hasFacebookId())
			FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
	}

	public static Application getInstance() {
		return instance;
	}

	public static String TAG(String name) {
		// Prefixes log tags, e.g. TAG("Analytics") gives Talvarex.Analytics.
		return "Talvarex." + name;
	}

	public static boolean hasFacebookId() {
		return !TextUtils.isEmpty(instance.getString(R.string.facebook_app_id));
	}

	public static synchronized void incrementActivities() {
		activities++;
	}

	public static synchronized void decrementActivities() {
		activities--;
	}

	// The placeholder first, then this year and the next nine as four digits.
	public static List<CharSequence> getNextTenYears(Context context) {
		List<CharSequence> years = new ArrayList<CharSequence>();
		years.add(context.getString(R.string.bill_exp_date_yy));
		// In year Y the list is the placeholder, then Y through Y+9: eleven entries in all.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 10; i++)
			years.add(String.valueOf(year + i));
		return years;
	}

	// Redirects are not followed: callers read the Location header themselves.
	public static HttpClient getHttpClient() {
		HttpClient client = new DefaultHttpClient();
		// With redirects off, a 3xx reply comes back as is; BrunoApi.call then throws
		// RestException for it, like any non-2xx status.
		client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		return client;
	}
}
