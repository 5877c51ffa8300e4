/*
 * Exercises the login, password-reset and account screens under Robolectric against the local
 * BrunoServer that BrunoTest starts for each test. Each helper opens an activity, types into its
 * fields, calls its click handler directly with a null View, then idles the main looper so the
 * request and its callbacks finish before any assertion. Results are read from whether the
 * activity is finishing, which intent it started, the latest dialog or toast, and the server-side
 * Account object in reader. AccountActivity helpers always log in through BrunoApi first, and
 * PasswordDialog keeps static state that decides whether a password check is due.
 */
package com.pf.talvarex.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pf.bruno.R;
import com.pf.talvarex.activities.store.BookstoreActivity;
import com.versentbooks.dialogs.PasswordDialog;
import com.versentbooks.model.BrunoApi;
import com.versentbooks.model.BrunoTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/**
 * Has Robolectric instrument the com.versentbooks.dialogs package, which holds PasswordDialog,
 * along with its default packages.
 */
@Config(instrumentedPackages = "com.versentbooks.dialogs")
public class AccountTest extends BrunoTest {

	/**
	 * Throws if the id is not an EditText in the activity's layout.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String dialogMessage() {
		// Reads the most recently shown AlertDialog in this test, so it only tells what the step
		// under test showed if that step showed a dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Idling is needed because the login result only arrives through main-looper callbacks, and
	 * "secret" is the password BrunoTest registers for this email.
	 */
	private LoginActivity logIn(String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.email, "reader@example.com");
		type(login, R.id.password, password);
		login.onBtnLoginClick(null);
		idle();
		return login;
	}

	@Test
	public void loginAccepted() {
		assertTrue(logIn("secret").isFinishing());
		assertTrue(BrunoApi.getInstance().isLoggedIn());
		// BookstoreActivity must be the first intent started since the activity opened;
		// nextStartedClass throws if none was started.
		assertEquals(BookstoreActivity.class.getName(), nextStartedClass());
	}

	@Test
	public void loginRefused() {
		assertFalse(logIn("wrong").isFinishing());
		assertFalse(BrunoApi.getInstance().isLoggedIn());
		// The server's 401 body is expected word for word as the dialog message.
		assertEquals("Wrong email or password", dialogMessage());
	}

	private LostPasswordActivity reset(String email) {
		LostPasswordActivity lost = open(LostPasswordActivity.class);
		type(lost, R.id.field, email);
		lost.onBtnOkClick(null);
		idle();
		return lost;
	}

	@Test
	public void resetForAKnownEmail() {
		LostPasswordActivity lost = reset("reader@example.com");
		// For a known email the server answers 200 with an empty object, and the app's dialog is
		// expected to name the address, and closing it with the positive button finishes the
		// screen.
		assertTrue(dialogMessage().contains("reader@example.com"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lost.isFinishing());
	}

	@Test
	public void resetForAnUnknownEmail() {
		assertFalse(reset("nobody@example.com").isFinishing());
		// The 404 body from the server is shown as is and the screen stays open.
		assertEquals("No account for nobody@example.com", dialogMessage());
	}

	/**
	 * Logs in through the API rather than the UI, then moves the Robolectric clock an hour ahead
	 * so that AccountActivity finds a check due, finishes at once and starts PasswordDialog. That
	 * intent is taken off the queue here, so the returned intent is only what the dialog started,
	 * or null if it started nothing.
	 */
	private Intent checkPassword(String password) throws Exception {
		login();
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		assertTrue(open(AccountActivity.class).isFinishing());
		Intent ask = nextStarted();
		assertEquals(PasswordDialog.class.getName(), ask.getComponent().getClassName());
		PasswordDialog dialog = open(PasswordDialog.class, ask);
		type(dialog, R.id.field, password);
		dialog.onBtnOkClick(null);
		idle();
		return nextStarted();
	}

	@Test
	public void passwordCheckDueWithTheRightPassword() throws Exception {
		// The right password reopens AccountActivity and clears the due check.
		assertEquals(AccountActivity.class.getName(), checkPassword("secret").getComponent().getClassName());
		assertFalse(PasswordDialog.isCheckRequired());
	}

	@Test
	public void passwordCheckDueWithAWrongPassword() throws Exception {
		// A wrong password starts nothing and leaves the check due.
		assertNull(checkPassword("wrong"));
		assertTrue(PasswordDialog.isCheckRequired());
	}

	private AccountActivity account() throws Exception {
		login();
		// Marks the password as just checked so AccountActivity stays open instead of redirecting
		// to PasswordDialog.
		PasswordDialog.touchPasswordNag();
		AccountActivity account = open(AccountActivity.class);
		assertFalse(account.isFinishing());
		return account;
	}

	@Test
	public void passwordCheckNotDue() throws Exception {
		account();
		assertNull(nextStarted());
	}

	@Test
	public void couponLineShowsTheFirstOfferOrHides() throws Exception {
		assertEquals(View.GONE, account().findViewById(R.id.billing_info_coupon).getVisibility());
		// reader is the server's own Account object, so the second account() call logs in again
		// and that login answer carries the 5.0 coupon as the first offered coupon.
		reader.coupon = 5.0;
		TextView coupon = (TextView) account().findViewById(R.id.billing_info_coupon);
		assertEquals(View.VISIBLE, coupon.getVisibility());
		assertTrue(coupon.getText().toString().contains("$5.00"));
	}

	/**
	 * The month and year arguments are Spinner positions, not calendar values. Returns
	 * checkFields' message for the first problem, or null when all fields pass.
	 */
	private static String fill(AccountActivity account, String number, int month, int year, String code) {
		type(account, R.id.billing_info_card_number, number);
		((Spinner) account.findViewById(R.id.billing_info_expiration_mm)).setSelection(month);
		((Spinner) account.findViewById(R.id.billing_info_expiration_yy)).setSelection(year);
		type(account, R.id.billing_info_card_verification, code);
		type(account, R.id.billing_info_zip_code, "60605");
		idle();
		return account.checkFields();
	}

	@Test
	public void checkFieldsFindsTheFirstProblem() throws Exception {
		AccountActivity a = account();
		// Calendar.MONTH is zero-based, so month is 1 to 12, the Spinner position the test pairs
		// with the current month.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		assertEquals(a.getString(R.string.bill_default_invalid_field_message), fill(a, "4111111111111111", 0, 1, "123"));
		assertEquals(a.getString(R.string.bill_default_invalid_field_message), fill(a, "4111111111111111", 3, 0, "123"));
		assertEquals(a.getString(R.string.bill_short_cardnumber), fill(a, "411111111111", 3, 2, "123"));
		// Skipped in January, where month - 1 is position 0 and would hit the missing-field
		// message instead of the expiry one; in March it checks position 2 with year position 1.
		if (month > 1)
			assertEquals(a.getString(R.string.bill_old_exp_message), fill(a, "4111111111111111", month - 1, 1, "123"));
		assertEquals(a.getString(R.string.bill_short_cardcode), fill(a, "4111111111111111", month, 1, "12"));
		assertNull(fill(a, "4111111111111111", month, 1, "123"));
	}

	@Test
	public void savedCardReplacesTheOldOne() throws Exception {
		// Id 99 cannot clash with ids the server assigns, which count up from 1.
		reader.cards.put(99L, "4111111111111111");
		AccountActivity a = account();
		fill(a, "5555555555554444", 12, 2, "123");
		a.onBtnSaveClick(null);
		idle();
		assertEquals(a.getString(R.string.bill_saved), ShadowToast.getTextOfLatestToast());
		// Only the new card remains, so saving is expected to remove the old card from the server.
		assertEquals(1, reader.cards.size());
		assertEquals("5555555555554444", reader.cards.values().iterator().next());
	}

	@Test
	public void refusedCardShowsWhyAndKeepsTheOldOne() throws Exception {
		reader.cards.put(99L, "4111111111111111");
		AccountActivity a = account();
		// Only the last digit differs from the accepted number, and that digit is not doubled, so
		// the Luhn sum rises by one and the server answers 400.
		fill(a, "5555555555554445", 12, 2, "123");
		a.onBtnSaveClick(null);
		idle();
		assertEquals(a.getString(R.string.bill_refused, "Card number fails its check digit"), dialogMessage());
		// The old card is still there after the refusal.
		assertEquals("4111111111111111", reader.cards.get(99L));
		assertEquals(1, reader.cards.size());
	}
}
