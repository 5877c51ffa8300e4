/*
 * Text screen, open without login, showing the new-account title and text resources.
 */
package com.pf.talvarex.activities.account;

import com.pf.bruno.R;
import com.versentbooks.core.NoLoginRequired;

@NoLoginRequired
public class CreateNewAccountActivity extends TextActivity {

	public CreateNewAccountActivity() {
		super(R.string.new_account, R.string.new_account_text);
	}
}
