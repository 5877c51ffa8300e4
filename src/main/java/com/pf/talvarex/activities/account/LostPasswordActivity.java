/*
 * Password-reset screen, open without login but needing network: the prompt layout's single field
 * holds the text passed to submitPasswordReset.
 */
package com.pf.talvarex.activities.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pf.bruno.R;
import com.versentbooks.core.NoLoginRequired;
import com.versentbooks.core.RequireNetwork;

@NoLoginRequired
@RequireNetwork
public class LostPasswordActivity extends BaseAccountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.section_password_reset_title);
	}

	public void onBtnOkClick(View v) {
		// The text is passed exactly as typed, with no trimming and no empty check here.
		submitPasswordReset(((EditText) findViewById(R.id.field)).getText().toString());
	}
}
