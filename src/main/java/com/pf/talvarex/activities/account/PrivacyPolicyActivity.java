/*
 * Text screen, open without login, showing the privacy title and text resources.
 */
package com.pf.talvarex.activities.account;

import com.pf.bruno.R;
import com.versentbooks.core.NoLoginRequired;

@NoLoginRequired
public class PrivacyPolicyActivity extends TextActivity {

	public PrivacyPolicyActivity() {
		super(R.string.privacy_title, R.string.privacy_text);
	}
}
