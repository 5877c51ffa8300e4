/*
 * Billing form screen: a save click validates the form, gathers its fields, then runs the update
 * off the UI thread behind a loading dialog. Success gives a bill_saved toast; a failure goes
 * first to the payment-error handler. It carries the network and password markers.
 */
package com.pf.talvarex.activities.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pf.bruno.R;
import com.pf.talvarex.BaseBillingActivity;
import com.pf.talvarex.activities.utils.Spinner;
import com.versentbooks.core.RequireNetwork;
import com.versentbooks.core.RequirePassword;

// The account screen: the billing form.
@RequireNetwork
@RequirePassword
public class AccountActivity extends BaseBillingActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		attachViews();
	}

	public void onBtnSaveClick(View v) {
		// checkFields returns null for a valid form; any text it returns is shown as a toast and
		// nothing is sent.
		String message = checkFields();
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		// The fields are gathered here on the UI thread, before the background task calls
		// performUpdate.
		collectInfo();
		new Spinner<Void, Void>(this) {
			@Override
			protected Void run(Void... params) throws Exception {
				performUpdate();
				return null;
			}

			@Override
			protected void onSuccess(Void result) {
				Toast.makeText(AccountActivity.this, R.string.bill_saved, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onError(Exception e) {
				// A false return leaves the failure to Spinner's default error dialog.
				if (!handlePaymentError(AccountActivity.this, e, R.string.bill_refused))
					super.onError(e);
			}
		}.execute();
	}
}
