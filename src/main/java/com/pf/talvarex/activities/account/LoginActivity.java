/*
 * Login screen: it reads the email and password, logs in through BrunoApi off the UI thread, then
 * opens the bookstore and closes itself. Its other buttons lead to password reset and account
 * creation.
 */
package com.pf.talvarex.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pf.bruno.R;
import com.pf.talvarex.activities.store.BookstoreActivity;
import com.pf.talvarex.activities.utils.Spinner;
import com.versentbooks.core.NoLoginRequired;
import com.versentbooks.model.BrunoApi;

@NoLoginRequired
public class LoginActivity extends BaseAccountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.login_title);
	}

	public void onBtnLoginClick(View v) {
		// Both fields are read here on the UI thread, because views must not be touched from the
		// background task.
		final String email = ((EditText) findViewById(R.id.email)).getText().toString();
		final String password = ((EditText) findViewById(R.id.password)).getText().toString();
		new Spinner<Void, Void>(this) {
			@Override
			protected Void run(Void... params) throws Exception {
				BrunoApi.getInstance().login(email, password);
				return null;
			}

			@Override
			protected void onSuccess(Void result) {
				touchPasswordNag();
				startActivity(new Intent(LoginActivity.this, BookstoreActivity.class));
				// finish takes login off the back stack, so back from the bookstore does not
				// return here. A failed login stays on this screen, showing Spinner's error
				// dialog.
				finish();
			}
		}.execute();
	}

	public void onBtnLostPasswordClick(View v) {
		startLostPasswordActivity();
	}

	public void onBtnNewAccountClick(View v) {
		startCreateNewAccountActivity();
	}
}
