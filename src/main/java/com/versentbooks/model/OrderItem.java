/*
 * Order item: its server id and title, plus a check for its file on disk.
 */
package com.versentbooks.model;

import com.versentbooks.core.Application;

import java.io.File;

public class OrderItem {
	public long id;
	public String title;

	// True when the book's file is on this device.
	public boolean isDownloaded() {
		// The disk is checked on every call; e.g. id 7 looks for books/7.epub under the app's
		// files directory.
		return new File(Application.getInstance().getFilesDir(), "books/" + id + ".epub").exists();
	}
}
