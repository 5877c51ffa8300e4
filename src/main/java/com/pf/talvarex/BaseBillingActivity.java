/*
 * Collects and checks credit card details for an account screen and sends them to the billing API
 * as a new payment method. attachViews must run once the layout is set; it binds the views, shows
 * the first offered coupon, and installs listeners. The spinner listeners write expMonth and
 * expYear as selections change, and collectInfo copies the text fields into the other string
 * fields. checkFields validates the whole form, performUpdate sends what was collected, and
 * handlePaymentError turns a 400 REST failure into an error dialog.
 */
package com.pf.talvarex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pf.bruno.R;
import com.pf.talvarex.activities.account.BaseAccountActivity;
import com.versentbooks.core.Application;
import com.versentbooks.model.Account;
import com.versentbooks.model.BrunoApi;
import com.versentbooks.model.Coupon;
import com.versentbooks.model.PaymentMethod;
import com.versentbooks.util.ActivityUtil;
import com.versentbooks.util.RestException;
import com.versentbooks.util.Strings;

import java.io.IOException;
import java.net.ConnectException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseBillingActivity extends BaseAccountActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "BaseBillingActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected EditText mCardNumEditText;
	protected EditText mBillingZipEditText;
	protected EditText mCardCodeEditText;
	protected Spinner mExpMonthSpinner;
	protected Spinner mExpYearSpinner;
	protected TextView mCouponText;
	/**
	 * Selectors for checkValidFormField; ALL_FIELDS falls through the later cases in this order,
	 * so it must stay the first case.
	 */
	private static final int ALL_FIELDS = 0;
	private static final int CARD_NUMBER_FIELD = 1;
	private static final int CARD_DATE_FIELDS = 2;
	private static final int CARD_CODE_FIELD = 3;
	
    /**
     * Filled by collectInfo and the spinner listeners, and read by performUpdate; expMonth and
     * expYear stay null until a spinner reports a selection.
     */
    protected String cardNumber;
    protected String expMonth;
    protected String expYear;
    protected String cardCode;
    protected String billingZip;

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.section_account_title);
	}
	

	/**
	 * Expects the billing layout to be set already, since every view is looked up by id and used
	 * without a null check.
	 */
	public void attachViews() {
		mCouponText = (TextView) findViewById(R.id.billing_info_coupon);
		Coupon coupon = null;
		Account account = BrunoApi.getInstance().getCurrentAccount();
		if (account != null) {
			// Only the first offered coupon is shown; an account with none, or no current account,
			// hides the promo text.
			if (!account.offeredCoupons.isEmpty()) {
				coupon = account.offeredCoupons.get(0).coupon; // pick the first one
			}
		}
		if (coupon != null) {
			mCouponText.setText(Html.fromHtml(getString(R.string.store_billing_promo_text,
					Strings.formatMoney(coupon.amount, "USD"))));
			mCouponText.setVisibility(View.VISIBLE);
		} else {
			mCouponText.setVisibility(View.GONE);
		}
		
		mCardNumEditText = (EditText) findViewById(R.id.billing_info_card_number);

		// Validates the card number when the field loses focus and shows any problem as a short
		// toast instead of blocking input.
		mCardNumEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String msg = checkValidFormField(CARD_NUMBER_FIELD);
					if(null != msg){
						Toast.makeText(BaseBillingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		ArrayAdapter<CharSequence> adapter;

		mExpMonthSpinner = (Spinner) findViewById(R.id.billing_info_expiration_mm);
		adapter = ArrayAdapter.createFromResource(this, R.array.months,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mExpMonthSpinner.setAdapter(adapter);
		mExpMonthSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// Position 0 is treated as the placeholder and clears the month; any other
						// position becomes a two-digit month, so position 3 gives "03".
						if (position > 0) {
							expMonth = String.format("%02d", position);

						} else {
							expMonth = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// do nothing
					}
				});

		mExpYearSpinner = (Spinner) findViewById(R.id.billing_info_expiration_yy);
		List<CharSequence> years = Application
				.getNextTenYears(this);
		adapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, years);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mExpYearSpinner.setAdapter(adapter);
		mExpYearSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> spinner, View view,
							int position, long id) {

						// The selected text is read as a four-digit year and kept as its last two
						// digits, which is what the "MMyy" check expects; the placeholder entry
						// clears the year.
						String yyTxt = spinner.getSelectedItem().toString();
						if (!getString(R.string.bill_exp_date_yy).equals(yyTxt)) {

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

							Date d;
							try {
								d = sdf.parse(yyTxt);
							} catch (ParseException e) {
								// A label that does not parse leaves expYear at its previous
								// value.
								return;
							}
							sdf.applyPattern("yy");
							expYear = sdf.format(d);
						} else {
							expYear = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// do nothing
					}
				});

		mCardCodeEditText = (EditText) findViewById(R.id.billing_info_card_verification);

		// Same focus-loss check as the card number, for the verification code.
		mCardCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String msg = checkValidFormField(CARD_CODE_FIELD);
					if(null != msg){
						Toast.makeText(BaseBillingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ArrayAdapter<CharSequence> statesAdapter = ArrayAdapter.createFromResource(this,
				R.array.states, android.R.layout.simple_spinner_item);
		statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		mBillingZipEditText = (EditText) findViewById(R.id.billing_info_zip_code);
	}

	/**
	 * Reads the fields filled by collectInfo and the spinner listeners, so collectInfo must run
	 * first. The existing payment method is deleted only after the new one is created, so if
	 * createPaymentMethod throws, the account keeps its old one.
	 */
	public void performUpdate() throws ConnectException, RestException, IOException {
		PaymentMethod form = new PaymentMethod();
		form.ccNumber = cardNumber;
		form.expireMm = expMonth;
		form.expireYy = expYear;
		form.cardCode = cardCode;
		form.billingZip = billingZip;

		PaymentMethod paymentMethod = BrunoApi.getInstance().getCurrentAccount().paymentMethod;
		BrunoApi.getInstance().createPaymentMethod(form);		
		if (paymentMethod != null) {
			BrunoApi.getInstance().deletePaymentMethod(paymentMethod.id);
		}
	}
	
	/**
	 * Returns the message for the first problem found, or null if the checked fields pass. A
	 * single-field selector checks only that field; ALL_FIELDS first requires both expiry parts
	 * and then falls through the number, date and code checks, stopping at the first failure.
	 */
	private String checkValidFormField(int field) {
		String message = null;
		boolean all = false;
		switch (field) {
		case ALL_FIELDS:
			all = true;
			if (expMonth == null || expMonth.equals("")) {
				message = getResources().getString(R.string.bill_default_invalid_field_message);
			}
			if (expYear == null || expYear.equals("")) {
				message = getResources().getString(R.string.bill_default_invalid_field_message);
			}
			if (message != null) {
				break;
			}
		case CARD_NUMBER_FIELD: {
			String cardno = mCardNumEditText.getText().toString();
			// An empty number passes here; only lengths 1 to 12 are reported as too short.
			if (cardno.length() < 13 && cardno.length() > 0) {
				message = getResources().getString(R.string.bill_short_cardnumber);
			}
			if(!all || message != null){
				break;
			}
		}
		case CARD_DATE_FIELDS: {
			// Month and year are joined and parsed as "MMyy", so "07" with a two-digit year gives
			// the first of July of that year.
			if (!expMonth.equals("") && !expYear.equals("")) {
				SimpleDateFormat sdfSource = new SimpleDateFormat("MMyy");
				Date date = null;
				try {

					date = sdfSource.parse(expMonth + expYear);
				} catch (ParseException e) {
					message = getResources().getString(R.string.bill_bad_exp_message);
				}
				if (date != null) {
					// a card stays valid through the last day of its expiration month
					Calendar expiry = Calendar.getInstance();
					expiry.setTime(date);
					// One month is added, so July's card becomes expired at the first of August,
					// and the comparison treats that exact instant as expired.
					expiry.add(Calendar.MONTH, 1);
					if (System.currentTimeMillis() >= expiry.getTimeInMillis()) {
						message = getResources().getString(R.string.bill_old_exp_message);
					}
				}
			}
			if (!all || message != null) {
				break;
			}
		}
		case CARD_CODE_FIELD: {
			String cardcode = mCardCodeEditText.getText().toString();
			// As with the card number, an empty code passes and only one or two characters are
			// reported.
			if (cardcode.length() < 3 && cardcode.length() > 0) {
				message = getResources().getString(R.string.bill_short_cardcode);
			}
			break;
		}
			// TODO: add any credit card validation routines here
			// currency, country & state specific stuff can be added here
		}

		return message;
	}
	
	/**
	 * Validates every field at once; a null result means the form may be collected and submitted.
	 */
	public String checkFields(){
		return checkValidFormField(ALL_FIELDS);		
	}
	
	/**
	 * Copies only the text fields; the expiry parts are already held from the spinner listeners.
	 */
	public void collectInfo() {
		cardNumber = mCardNumEditText.getText().toString();
		cardCode = mCardCodeEditText.getText().toString();
		billingZip = mBillingZipEditText.getText().toString();
	}

    /**
     * Returns true only for a RestException with status 400, after showing a dialog whose text is
     * errorStringId formatted with the response body; any other exception returns false and is
     * left to the caller.
     */
    static public boolean handlePaymentError(Activity context, Exception e, int errorStringId) {
        boolean handled = false;
        if (e instanceof RestException) {
            RestException re = (RestException)e;
            if (re.getStatusCode() == 400) {
                ActivityUtil.showErrorDialog(context, context.getString(R.string.error), context.getString(errorStringId, re.getBody()));
                handled = true;
            }
        }
        return handled;
    }
}
