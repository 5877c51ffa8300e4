/*
 * Text screen, open without login, showing the license title and text resources.
 */
package com.pf.talvarex.activities.account;

import com.pf.bruno.R;
import com.versentbooks.core.NoLoginRequired;

@NoLoginRequired
public class LicenseAgreementActivity extends TextActivity {

	public LicenseAgreementActivity() {
		super(R.string.license_title, R.string.license_text);
	}
}
