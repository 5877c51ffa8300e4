/*
 * Base for the app's screens: on launch it gates each screen by annotations on the launched class
 * (login, network, password), and it sets up the shared action bar, options menu and a pop-up
 * navigation menu. Control runs from onCreate through killIfDeregistering and
 * processAllAnnotations, then initActionBar in onPostCreate; onResume runs the gating again if an
 * earlier pass did not complete. Static state is shared by every instance: a queue of flash errors
 * shown by whichever activity next reaches onPostResume, the deregistration flag, and the
 * double-click timer. The navbar menu dialog is held in a field so resume and every navbar button
 * can dismiss it before navigating.
 */
package com.pf.talvarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.appevents.AppEventsLogger;
import com.pf.bruno.R;
import com.pf.talvarex.activities.account.AccountActivity;
import com.pf.talvarex.activities.account.BaseAccountActivity;
import com.pf.talvarex.activities.account.CreateNewAccountActivity;
import com.pf.talvarex.activities.account.HelpActivity;
import com.pf.talvarex.activities.account.LicenseAgreementActivity;
import com.pf.talvarex.activities.account.LoginActivity;
import com.pf.talvarex.activities.account.LostPasswordActivity;
import com.pf.talvarex.activities.account.PrivacyPolicyActivity;
import com.pf.talvarex.activities.rmsdk.ContentsAndMarksActivity;
import com.pf.talvarex.activities.rmsdk.EditNoteActivity;
import com.pf.talvarex.activities.rmsdk.ReaderActivity;
import com.pf.talvarex.activities.store.BaseStoreActivity;
import com.pf.talvarex.activities.store.BookstoreActivity;
import com.pf.talvarex.activities.utils.Spinner;
import com.versentbooks.core.Application;
import com.versentbooks.core.BackgroundNetworkService;
import com.versentbooks.core.NoLoginRequired;
import com.versentbooks.core.RequireNetwork;
import com.versentbooks.core.RequirePassword;
import com.versentbooks.dialogs.PasswordDialog;
import com.versentbooks.model.BrunoApi;
import com.versentbooks.model.OrderItem;
import com.versentbooks.util.ActivityUtil;
import com.versentbooks.util.Analytics;
import com.versentbooks.util.NetworkUtil;
import com.versentbooks.util.RestException;
import com.versentbooks.util.Theme;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation", "unchecked" })
public abstract class BaseActivity extends SherlockFragmentActivity {

	public static final String TAG = Application.TAG("BaseActivity");

	public static final boolean DEBUG = false;

	// Shared by all activity instances; flashError adds to it, and onPostResume shows everything
	// queued in one error dialog, then empties it.
	private static final List<String> flashErrors = new ArrayList<String>();
	// While true, any BaseActivity finishes itself on create, and on resume if its gating has not
	// completed.
	public static boolean isDeregistering = false;

	// Time in milliseconds of the last click that isSingleClick accepted, shared across all
	// activities.
	static long singleClickTimer = 0;

	// Set only when processAllAnnotations gets past the login and network checks; an early return
	// leaves it false so onResume tries again.
	private boolean annotationsProcessed = false;

	// The most recent navbar menu dialog from showMenuDialog, kept so it can be dismissed later.
	private Dialog dialog;

	

	public BaseActivity() {
		super();
	}

	// Subclasses supply the text that initActionBar puts in the action bar title.
	protected abstract String getActionBarTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Deregistration is checked before gating, so an activity that is closing is not
		// redirected to login and shows no toast.
		if (killIfDeregistering())
			return;

		// This may finish the activity and start LoginActivity, yet the search listeners below are
		// still registered.
		processAllAnnotations();

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		if (searchManager != null) {
			// Both cancelling and dismissing the search UI hide the soft keyboard.
			searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
				public void onCancel() {
					hideKeyboard();
				}
			});
			searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
				public void onDismiss() {
					hideKeyboard();
				}
			});
		}

		dumpScreenMetrics();
	}

	public void dumpScreenMetrics() {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The bar is set up after onCreate has fully run, including the subclass's own onCreate,
		// and only then is getActionBarTitle called.
		initActionBar();
	}

	protected void initActionBar() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			// Home is shown as up; a tap on it reaches onOptionsItemSelected as android.R.id.home
			// and goes to BookstoreActivity.
			bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			bar.setDisplayShowHomeEnabled(true);
			bar.setTitle(getActionBarTitle());
			initLogoIfNeeded(bar);
		}
	}

	protected void initLogoIfNeeded(ActionBar bar) {
		Configuration c = getResources().getConfiguration();
		// The logo is used if any one holds: the sidebar resource flag, API level HONEYCOMB_MR2 or
		// higher, or landscape. Example: a portrait device on API 10 with the flag false keeps no
		// logo.
		if (getResources().getBoolean(R.bool.bookstore_sidebar) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 || c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bar.setLogo(R.drawable.ic_logo);
			bar.setDisplayUseLogoEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// App events are logged only when a Facebook id is configured; onPause pairs this with
		// deactivateApp.
		if (Application.hasFacebookId())
			AppEventsLogger.activateApp(this);

		if (!annotationsProcessed) {
			if (killIfDeregistering())
				return;
			processAllAnnotations();
		}

		// Passing null is allowed, since the view is not used; a navbar menu left open is closed
		// on return.
		onBtnDismissDialogClick(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Application.hasFacebookId())
			AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (!flashErrors.isEmpty()) {
			// Example: with one message queued, "A" is shown as is; with two, "A" and "B", it
			// shows "A\nB".
			String s = (flashErrors.size() == 1) ? flashErrors.get(0) : TextUtils.join("\n", flashErrors);
			ActivityUtil.showErrorDialog(this, getString(R.string.error), s);
			// Cleared after display so the next resumed activity does not show the same errors
			// again.
			flashErrors.clear();
		}
	}

	// Static, so it works without an activity; the message waits until some BaseActivity reaches
	// onPostResume.
	public static void flashError(String msg) {
		flashErrors.add(msg);
	}

	@Override
	protected void onStart() {
		// Any IllegalArgumentException from super.onStart is caught and dropped, whatever its
		// message, so the activity count below is still incremented.
		try {
			super.onStart();
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("No view found for id")) {
				// missing fragment views are ignored
			}
		}
		// Paired with decrementActivities in onStop, so Application sees how many activities are
		// started.
		Application.incrementActivities();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each stop asks BackgroundNetworkService to start pushing before the count is
		// decremented.
		BackgroundNetworkService.startPushing();
		Application.decrementActivities();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// A true result means finish() was called; callers return at once.
	public boolean killIfDeregistering() {
		if (isDeregistering) {
			finish();
			return true;
		}
		return false;
	}

	protected void processAllAnnotations() {
		if (!annotationsProcessed) {
			final Intent i = getIntent();
			// The annotations are read from the class named in the launching intent's component,
			// and a missing class is rethrown as IllegalArgumentException.
			ComponentName component = i.getComponent();
			Class<?> type;
			try {
				type = Class.forName(component.getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}

			// Unless the class has NoLoginRequired, a logged-out user is sent to LoginActivity and
			// this screen finishes.
			if (!(type.isAnnotationPresent(NoLoginRequired.class) || BrunoApi.getInstance().isLoggedIn())) {
				// force user to login
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				return;
			}

			// With RequireNetwork and no connection, a toast is shown and the screen finishes.
			if (type.isAnnotationPresent(RequireNetwork.class)) {
				if (!NetworkUtil.isNetworkConnected(this)) {
					Toast.makeText(this, R.string.network_required, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}

			// When a password check is due, this instance finishes first; after the check passes,
			// the same intent is started again, and the new instance runs these gates itself.
			if (type.isAnnotationPresent(RequirePassword.class)) {
				if (PasswordDialog.isCheckRequired()) {
					finish();
					PasswordDialog.checkPassword(this, new Runnable() {
						public void run() {
							startActivity(i);
						}
					});
				} else {
					PasswordDialog.touchPasswordNag();
				}
			}

			// Also reached after the password branch finished the activity, because only the login
			// and network failures return early.
			annotationsProcessed = true;
		}
	}

	protected void touchPasswordNag() {
		PasswordDialog.touchPasswordNag();
	}

	public static boolean isSingleClick() {
		// Example: with the last accepted click at 1000 ms, a click at 1400 gives 400, which is
		// not over 500, so it is rejected; a click at 1600 gives 600 and is accepted. A gap of
		// exactly 500 ms is rejected.
		if (System.currentTimeMillis() - singleClickTimer > 500) {
			singleClickTimer = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public void debug(String msg, Object... dump) {
		for (Object o : dump) {
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Util/helper methods

	public boolean isLandscape() {
		// Compares display pixels, not the configuration orientation, so a square display is not
		// counted as landscape.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (metrics.widthPixels > metrics.heightPixels);
	}

	public void startCreateNewAccountActivity() {
		startActivity(new Intent(this, CreateNewAccountActivity.class));
	}

	public void startHelpActivity() {
		// When the theme gives a help redirect message, it is shown in a dialog instead of opening
		// HelpActivity; the menu and navbar help handlers follow the same rule.
		if(Theme.getInstance().redirectHelp() != null)
		{
			ActivityUtil.showMessage(this, getString(R.string.menu_help), Theme.getInstance().redirectHelp());
		}
		else
		{
			startActivity(new Intent(this, HelpActivity.class));
		}
	}

	public void startLicenseAgreementActivity() {
		startActivity(new Intent(this, LicenseAgreementActivity.class));
	}

	public void startLostPasswordActivity() {
		startActivity(new Intent(this, LostPasswordActivity.class));
	}

	public void startPrivacyPolicyActivity() {
		startActivity(new Intent(this, PrivacyPolicyActivity.class));
	}
	
	public void startBookstoreActivity(View v) {
		Intent i = new Intent(this, BookstoreActivity.class);
		// REORDER_TO_FRONT brings an existing BookstoreActivity forward rather than stacking a new
		// one.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		return super.onKeyDown(keycode, e);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the final else clears this, so an unknown item returns false and is left to other
		// handlers.
		boolean handled = true;

		int id = item.getItemId();
		if (id == android.R.id.home) {
			Intent i = new Intent(this, BookstoreActivity.class);
			// CLEAR_TOP closes the activities above an existing BookstoreActivity in the task.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (id == R.id.library) {
			Analytics.viewingScreen("Tab / " + getString(R.string.menu_library));
			BookstoreActivity.startActivityAtLibrary(this);
		} else if (id == R.id.account) {
			Analytics.viewingScreen("Tab / " + getString(R.string.menu_account));
			startAccount();
		} else if (id == R.id.store) {
			Analytics.viewingScreen("Tab / " + getString(R.string.menu_store));
			BookstoreActivity.startActivityAtStore(this);
		} else if (id == R.id.now_reading) {
			Analytics.viewingScreen("Tab / " + getString(R.string.menu_reading));
			// Connection and REST errors from looking up the last-read book become a short toast.
			try {
				launchNowReading();
			} catch (ConnectException | RestException e) {
				Toast.makeText(this, getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.help) {
			Analytics.viewingScreen("Tab / " + getString(R.string.menu_help));
			if(Theme.getInstance().redirectHelp() != null)
			{
				ActivityUtil.showMessage(this, getString(R.string.menu_help), 
						Theme.getInstance().redirectHelp());
			}
			else
			{
				Intent intent = new Intent(this, HelpActivity.class);
				this.startActivity(intent);
			}
			
		} else {
			handled = false;
		}
			return handled;
	}

	public void startAccount() {
		Intent intent = new Intent(this, AccountActivity.class);
		startActivity(intent);
	}

	protected void launchNowReading() throws ConnectException, RestException {
		OrderItem lastBookRead = BrunoApi.getInstance().getLastReadBook();
		// The reader opens only for a last-read book that exists and is downloaded, with its id
		// passed as the "libraryItemId" extra.
		if (lastBookRead != null && lastBookRead.isDownloaded()) {
			Intent i = new Intent(this, ReaderActivity.class);
			i.putExtra("libraryItemId", lastBookRead.id);
			startActivity(i);

		} else {
			// Otherwise the toast tells apart a user who has local order items but none downloaded
			// from one who has none.
			if (BrunoApi.getInstance().getLocalOrderItems().size() > 0)
				Toast.makeText(this, "No books have been downloaded to this device!  Select an archived item to download it.", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "You have not purchased any books.  Go to the eBookstore to download items.", Toast.LENGTH_SHORT).show();
		}
	}

	protected Activity getActivity() {
		return this;
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The content root's window token is used, so the keyboard hides whichever view holds
		// focus.
		View contentView = findViewById(android.R.id.content);
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
	}



	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// navbar menu handling

	protected void showMenuDialog() {
		// The menu entry and divider for the section this activity belongs to are hidden; the
		// instanceof checks run in order and the first match wins.
		LayoutInflater inflater = LayoutInflater.from(this);
		View menu = inflater.inflate(R.layout.navbar_menu, null);

		// hide the buttons for screens in focus
		if (this instanceof BaseStoreActivity) {
			(menu.findViewById(R.id.navmenu_store)).setVisibility(View.GONE);
			(menu.findViewById(R.id.navmenu_divider_store)).setVisibility(View.GONE);
		} else if (this instanceof ReaderActivity || this instanceof ContentsAndMarksActivity || this instanceof EditNoteActivity) {
			(menu.findViewById(R.id.navmenu_reading)).setVisibility(View.GONE);
			(menu.findViewById(R.id.navmenu_divider_reading)).setVisibility(View.GONE);
		} else if (this instanceof BaseAccountActivity) {
			(menu.findViewById(R.id.navmenu_account)).setVisibility(View.GONE);
			(menu.findViewById(R.id.navmenu_divider_account)).setVisibility(View.GONE);
		} else if (this instanceof HelpActivity) {
			(menu.findViewById(R.id.navmenu_help)).setVisibility(View.GONE);
			(menu.findViewById(R.id.navmenu_divider_help)).setVisibility(View.GONE);
		}
		// Each call makes a new dialog and replaces the stored reference.
		dialog = new Dialog(this, R.style.TalvarexNavbarMenuTheme);
		dialog.setContentView(menu);
		// Dismissal turns the carat back up; onBtnShowMenuClick turns it down.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				((ImageView) findViewById(R.id.navmenu_carat)).setImageResource(R.drawable.navmenu_carat_up);
			}
		});
		dialog.show();
	}

	public void onBtnDismissDialogClick(View v) {
		if (dialog != null) {
			// The field is not cleared, so later calls dismiss again and reset the carat.
			ActivityUtil.dismissNoException(dialog);
			((ImageView) findViewById(R.id.navmenu_carat)).setImageResource(R.drawable.navmenu_carat_up);
		}
	}

	 public void onBtnLibraryClick(View v) {
		// Each navbar button first closes the menu, then navigates.
		onBtnDismissDialogClick(v);
		BookstoreActivity.startActivityAtLibrary(this);
	}

	public void onBtnStoreClick(View v) {
		onBtnDismissDialogClick(v);
		// Unlike startBookstoreActivity, no reorder flag is set here.
		startActivity(new Intent(this, BookstoreActivity.class));
	}

	public void onBtnReadingClick(View v) {
		onBtnDismissDialogClick(v);
		try {
			launchNowReading();
		} catch (ConnectException | RestException e) {
			Toast.makeText(this, getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void onBtnAccountClick(View v) {

		onBtnDismissDialogClick(v);
		startAccount();
	}

	public void onBtnHelpClick(View v) {
		onBtnDismissDialogClick(v);

		if(Theme.getInstance().redirectHelp() != null)
		{
			ActivityUtil.showMessage(this, getString(R.string.menu_help), 
					Theme.getInstance().redirectHelp());
		}
		else
		{
			startActivity(new Intent(this, HelpActivity.class));
		}
	}

	public void onIgnoreClick(View v) {
	}
	
	public void onBtnShowMenuClick(View v) {
		// The dialog is shown first, then the carat in the activity layout points down.
		showMenuDialog();
		((ImageView) findViewById(R.id.navmenu_carat)).setImageResource(R.drawable.navmenu_carat_down);
	}

	public void onBtnBack(View v) {
		onBackPressed();
	}

	
	public void submitPasswordReset(final String email) {
		// resetPassword runs in the Spinner's run method, and onSuccess handles the result.
		new Spinner<Void, Void>(this) {
			@Override
			protected Void run(Void... params) throws Exception {
				BrunoApi.getInstance().resetPassword(email);
				return null;
			}

			@Override
			protected void onSuccess(Void result) {
				// If the activity is already finishing, no dialog is shown.
				if (!isFinishing()) {
					// The email is put into the success message; both cancelling the dialog and
					// pressing OK finish this activity.
					new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.section_password_reset_title).setMessage(getString(R.string.section_password_reset_success, email)).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							ActivityUtil.dismissNoException(dialog);
							finish();
						}
					}).show();
				}
			}
		}.execute();
	}
	
	 public void onClickAdobeHelp(View view) {
	        ActivityUtil.showMessage(this, getString(R.string.adobe_help), getString(R.string.adobe_help_message));
	    }
	
	public void onBtnPrivacyPolicyClick(View v)
	{
		// This matches startPrivacyPolicyActivity but takes a View, so a layout can bind it as a
		// click handler.
		startActivity(new Intent(this, PrivacyPolicyActivity.class));	
	}

   
}
