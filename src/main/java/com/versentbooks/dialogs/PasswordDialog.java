/*
 * Password re-check: checkPassword stores a callback and opens this activity. On OK, the typed
 * password is verified by logging in again as the current account. On success the confirmation
 * time is stamped, the dialog closes and the callback runs once. isCheckRequired compares that
 * stamp against the interval.
 */
package com.versentbooks.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.pf.bruno.R;
import com.pf.talvarex.activities.utils.Spinner;
import com.versentbooks.model.BrunoApi;

/**
 * Asks for the account's password in a dialog-themed activity of its own, so that it outlives the
 * activity that asked, and checks it with the server.
 */
public class PasswordDialog extends Activity {

	// How long a confirmed password is trusted.
	private static final long NAG_INTERVAL = 15 * 60 * 1000;

	/**
	 * Zero means never confirmed, so the first isCheckRequired call is always true.
	 */
	private static long lastConfirmed = 0;
	/**
	 * There is one static callback: a second checkPassword made before the first is confirmed
	 * replaces the earlier callback.
	 */
	private static Runnable onConfirmed;

	public static boolean isCheckRequired() {
		// NAG_INTERVAL is 15 × 60 × 1000 = 900000 ms: a confirmation 14 minutes old needs no
		// check, while one 16 minutes old does.
		return System.currentTimeMillis() - lastConfirmed > NAG_INTERVAL;
	}

	public static void touchPasswordNag() {
		lastConfirmed = System.currentTimeMillis();
	}

	public static void checkPassword(Activity activity, Runnable confirmed) {
		onConfirmed = confirmed;
		activity.startActivity(new Intent(activity, PasswordDialog.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.password_check);
		setContentView(R.layout.prompt);
		EditText field = findViewById(R.id.field);
		field.setHint(R.string.password);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void onBtnOkClick(View v) {
		final String password = ((EditText) findViewById(R.id.field)).getText().toString();
		new Spinner<Void, Void>(this) {
			@Override
			protected Void run(Void... params) throws Exception {
				BrunoApi api = BrunoApi.getInstance();
				// Needs a logged-in account. A successful check also replaces the token and the
				// order items, as any login does; a failure leaves the dialog open for another
				// try.
				api.login(api.getCurrentAccount().email, password);
				return null;
			}

			@Override
			protected void onSuccess(Void result) {
				touchPasswordNag();
				finish();
				if (onConfirmed != null)
					onConfirmed.run();
				onConfirmed = null;
			}
		}.execute();
	}
}
