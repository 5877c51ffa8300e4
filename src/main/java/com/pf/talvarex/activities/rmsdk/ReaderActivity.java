/*
 * Looks up the extra's id among the locally synced order items. When an item is found, its title
 * fills both the action bar and the body, and BrunoApi holds its id until pushLastReadBook sends
 * it.
 */
package com.pf.talvarex.activities.rmsdk;

import android.os.Bundle;
import android.widget.TextView;

import com.pf.bruno.R;
import com.pf.talvarex.BaseActivity;
import com.versentbooks.model.BrunoApi;
import com.versentbooks.model.OrderItem;

// Opens the book libraryItemId and marks it as the last read; no reading engine is present.
public class ReaderActivity extends BaseActivity {

	private OrderItem book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing extra gives -1. When no item matches, book stays null, so the title falls back
		// to menu_reading and nothing is marked.
		long id = getIntent().getLongExtra("libraryItemId", -1);
		for (OrderItem item : BrunoApi.getInstance().getLocalOrderItems())
			if (item.id == id)
				book = item;
		// The book is resolved before super.onCreate, so getActionBarTitle can already answer if
		// it is asked during that call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		if (book != null) {
			((TextView) findViewById(R.id.text)).setText(book.title);
			BrunoApi.getInstance().setLastReadBook(book);
		}
	}

	@Override
	protected String getActionBarTitle() {
		return book == null ? getString(R.string.menu_reading) : book.title;
	}
}
