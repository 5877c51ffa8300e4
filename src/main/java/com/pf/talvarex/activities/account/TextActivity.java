/*
 * Base for screens that show a fixed title and body. Subclasses pass both string resource ids
 * through a no-argument constructor, since Android builds activities with that constructor.
 */
package com.pf.talvarex.activities.account;

import android.os.Bundle;
import android.widget.TextView;

import com.pf.bruno.R;
import com.pf.talvarex.BaseActivity;

// A screen that shows its title and a text.
public abstract class TextActivity extends BaseActivity {

	/**
	 * These are resource ids, not text; they are resolved when the screen is shown.
	 */
	private final int title;
	private final int text;

	protected TextActivity(int title, int text) {
		this.title = title;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		((TextView) findViewById(R.id.text)).setText(text);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(title);
	}
}
