/*
 * Robolectric tests that drive real screens and check the behaviour they share, from gates that
 * finish a screen at once to menus, the now-reading flow and the background push of the last read
 * book. BrunoTest supplies server, reader, login and the helpers that open screens and return the
 * next started intent.
 */
package com.pf.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.pf.bruno.R;
import com.pf.talvarex.activities.account.AccountActivity;
import com.pf.talvarex.activities.account.HelpActivity;
import com.pf.talvarex.activities.account.LoginActivity;
import com.pf.talvarex.activities.account.LostPasswordActivity;
import com.pf.talvarex.activities.rmsdk.ReaderActivity;
import com.pf.talvarex.activities.store.BookstoreActivity;
import com.pf.talvarex.activities.store.PrintersRowActivity;
import com.versentbooks.core.BackgroundNetworkService;
import com.versentbooks.model.BrunoApi;
import com.versentbooks.model.BrunoTest;
import com.versentbooks.util.OptionList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class BaseActivityTest extends BrunoTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherSendsNobodyToLogin() {
		// No login has happened, so the bookstore, which lacks NoLoginRequired, finishes at once
		// and starts the login screen.
		assertTrue(open(BookstoreActivity.class).isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStartedClass());
	}

	@Test
	public void requireNetworkFinishesWithoutNetwork() {
		// With the active network cleared to null, LostPasswordActivity, which is marked
		// RequireNetwork, must finish and show the network_required toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(open(LostPasswordActivity.class).isFinishing());
		assertEquals(app.getString(R.string.network_required), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deregisteringFinishesOnCreate() {
		BaseActivity.isDeregistering = true;
		try {
			// isDeregistering is static, so it is reset in finally to keep a failed assertion from
			// leaking it into other tests.
			assertTrue(open(HelpActivity.class).isFinishing());
		} finally {
			BaseActivity.isDeregistering = false;
		}
	}

	@Test
	public void flashErrorsShowOnceInOneDialog() {
		// Two errors queued before any screen exists must appear together, joined by a newline, in
		// a single dialog.
		BaseActivity.flashError("first");
		BaseActivity.flashError("second");
		ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
		assertEquals("first\nsecond", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A pause and resume must not show the queued errors again, leaving one dialog shown in
		// total.
		help.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void singleClickRefusesASecondWithin500ms() {
		// 400 ms ago is inside the 500 ms window, so the click is refused.
		BaseActivity.singleClickTimer = System.currentTimeMillis() - 400;
		assertFalse(BaseActivity.isSingleClick());
		// 600 ms ago is outside the window. The accepted click restarts it, so an immediate second
		// call is refused.
		BaseActivity.singleClickTimer = System.currentTimeMillis() - 600;
		assertTrue(BaseActivity.isSingleClick());
		assertFalse(BaseActivity.isSingleClick());
	}

	/**
	 * Lets the activity fill a fresh menu, adds the home item the action bar would supply, selects
	 * the item and returns the intent it started. now_reading may toast instead of starting
	 * anything, so for it this returns null and callers read any started intent themselves.
	 */
	private Intent select(BaseActivity activity, int item) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		menu.add(0, android.R.id.home, 0, "Up");
		assertTrue(activity.onOptionsItemSelected(menu.findItem(item)));
		return item == R.id.now_reading ? null : nextStarted();
	}

	@Test
	public void optionItemsReachTheirScreens() throws Exception {
		login();
		BookstoreActivity store = open(BookstoreActivity.class);
		// Library and Store start the bookstore with a tab extra; reopening with that intent must
		// show the tab's title.
		assertEquals("Library", open(BookstoreActivity.class, select(store, R.id.library)).getSupportActionBar().getTitle());
		assertEquals("Store", open(BookstoreActivity.class, select(store, R.id.store)).getSupportActionBar().getTitle());
		assertEquals(AccountActivity.class.getName(), select(store, R.id.account).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), select(store, R.id.help).getComponent().getClassName());
		Intent up = select(store, android.R.id.home);
		// The flags must equal exactly CLEAR_TOP, so Up returns to an existing bookstore instead
		// of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
		assertEquals(BookstoreActivity.class.getName(), up.getComponent().getClassName());
	}

	@Test
	public void navbarMenuHidesTheCurrentScreenAndNavigates() throws Exception {
		login();
		BookstoreActivity store = open(BookstoreActivity.class);
		ImageView carat = (ImageView) store.findViewById(R.id.navmenu_carat);
		store.onBtnShowMenuClick(null);
		Dialog menu = ShadowDialog.getLatestDialog();
		// The store button is hidden because BookstoreActivity is a store screen; the account
		// button stays visible.
		assertEquals(View.GONE, menu.findViewById(R.id.navmenu_store).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.navmenu_account).getVisibility());
		// While the menu is open the carat points down; after a pick it must point up again.
		assertEquals(R.drawable.navmenu_carat_down, shadowOf(carat.getDrawable()).getCreatedFromResId());
		menu.findViewById(R.id.navmenu_account).performClick();
		idle();
		assertFalse(menu.isShowing());
		assertEquals(AccountActivity.class.getName(), nextStartedClass());
		assertEquals(R.drawable.navmenu_carat_up, shadowOf(carat.getDrawable()).getCreatedFromResId());

		store.onBtnShowMenuClick(null);
		// Dismissing the menu without a pick must also restore the carat.
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals(R.drawable.navmenu_carat_up, shadowOf(carat.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void nowReadingOpensADownloadedBookOrSaysWhyNot() throws Exception {
		login();
		BookstoreActivity store = open(BookstoreActivity.class);
		select(store, R.id.now_reading);
		// With no order items at all, the toast says nothing was purchased.
		assertEquals("You have not purchased any books.  Go to the eBookstore to download items.", ShadowToast.getTextOfLatestToast());

		// Book 7 becomes the last read, but with no file on disk the toast asks for a download.
		reader.books.put(7L, "Moby Dick");
		reader.lastRead = 7L;
		select(store, R.id.now_reading);
		assertEquals("No books have been downloaded to this device!  Select an archived item to download it.", ShadowToast.getTextOfLatestToast());

		// This path matches OrderItem.isDownloaded for id 7, so the reader must now start with
		// libraryItemId 7.
		File book = new File(app.getFilesDir(), "books/7.epub");
		book.getParentFile().mkdirs();
		book.createNewFile();
		select(store, R.id.now_reading);
		Intent read = nextStarted();
		assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(7L, read.getLongExtra("libraryItemId", 0));

		// With the server down, the same menu pick must end in the connect_error toast.
		server.stop();
		select(store, R.id.now_reading);
		assertEquals(app.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readerPushesTheLastReadBookWhenItStops() throws Exception {
		reader.books.put(3L, "Emma");
		reader.books.put(7L, "Moby Dick");
		login();
		// The reader resolves id 7 among the logged-in items, so its title must be Moby Dick.
		ActivityController<ReaderActivity> read = Robolectric.buildActivity(ReaderActivity.class,
				new Intent(app, ReaderActivity.class).putExtra("libraryItemId", 7L)).setup();
		assertEquals("Moby Dick", read.get().getSupportActionBar().getTitle());
		// Stopping the reader must start BackgroundNetworkService, and the test then runs that
		// service by hand.
		read.pause().stop();
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BackgroundNetworkService.class, push).create().startCommand(0, 1);
		// The push runs on a thread of its own, so the test polls up to 100 × 50 ms = 5 s for the
		// server to record it.
		for (int i = 0; i < 100 && reader.lastRead == null; i++)
			Thread.sleep(50);
		assertEquals(Long.valueOf(7), reader.lastRead);
		// Reading back through getLastReadBook confirms that the server now reports book 7.
		assertEquals("Moby Dick", BrunoApi.getInstance().getLastReadBook().title);
	}

	@Test
	public void printersRowShowsTheArticleItWasRedirectedTo() {
		// The article fragment in detail_container must have loaded the address the server handed
		// back.
		ActivityController<PrintersRowActivity> journal = Robolectric.buildActivity(PrintersRowActivity.class).setup();
		idle();
		assertFalse(journal.get().isFinishing());
		assertEquals("Printers Row Journal", journal.get().getSupportActionBar().getTitle());
		Fragment article = journal.get().getSupportFragmentManager().findFragmentById(R.id.detail_container);
		WebView web = (WebView) ((ViewGroup) article.getView()).getChildAt(0);
		assertEquals("http://localhost:" + server.port() + "/articles/printers-row", shadowOf(web).getLastLoadedUrl());

		// After the server stops, a pause and resume must not raise a new dialog: the latest
		// dialog is still this one.
		Dialog progress = ShadowDialog.getLatestDialog();
		server.stop();
		journal.pause().resume();
		idle();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void printersRowCarriesItsFilters() {
		OptionList filters = new OptionList();
		filters.add("fiction");
		// The numeric id must travel as the string 42 under mTitleIdOrUuid, and the OptionList
		// must arrive equal after parcelling.
		PrintersRowActivity.startActivity(open(HelpActivity.class), 42L, "query", filters);
		Intent i = nextStarted();
		assertEquals("42", i.getStringExtra("mTitleIdOrUuid"));
		assertEquals(filters, i.getParcelableExtra("mFilters"));
	}
}
