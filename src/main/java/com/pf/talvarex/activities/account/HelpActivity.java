/*
 * Help text screen, open without login, that also reveals the help buttons.
 */
package com.pf.talvarex.activities.account;

import android.os.Bundle;
import android.view.View;

import com.pf.bruno.R;
import com.versentbooks.core.NoLoginRequired;

@NoLoginRequired
public class HelpActivity extends TextActivity {

	public HelpActivity() {
		super(R.string.menu_help, R.string.help_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate has set the screen layout, so the help_buttons view
		// exists and can be made visible.
		findViewById(R.id.help_buttons).setVisibility(View.VISIBLE);
	}
}
