/*
 * Bookstore screen whose action-bar title is chosen by a tab extra holding a string resource id.
 */
package com.pf.talvarex.activities.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pf.bruno.R;

// The launcher: the bookstore, opened at its library or store tab.
public class BookstoreActivity extends BaseStoreActivity {

	public static void startActivityAtLibrary(Activity activity) {
		startActivityAtTab(activity, R.string.menu_library);
	}

	public static void startActivityAtStore(Activity activity) {
		startActivityAtTab(activity, R.string.menu_store);
	}

	/**
	 * The tab extra carries the menu label's resource id itself, and getActionBarTitle resolves
	 * it; e.g. startActivityAtLibrary gives the title Library.
	 */
	private static void startActivityAtTab(Activity activity, int tab) {
		Intent i = new Intent(activity, BookstoreActivity.class);
		i.putExtra("tab", tab);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
	}

	@Override
	protected String getActionBarTitle() {
		// Without the extra, as when the screen is opened from the launcher, the title is
		// menu_store.
		return getString(getIntent().getIntExtra("tab", R.string.menu_store));
	}
}
