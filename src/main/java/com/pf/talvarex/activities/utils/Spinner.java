/*
 * Base for one-shot background tasks. onPreExecute shows an indeterminate loading dialog, and
 * doInBackground calls run and keeps any exception. onPostExecute then dismisses the dialog before
 * choosing between onSuccess and onError.
 */
package com.pf.talvarex.activities.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pf.bruno.R;
import com.versentbooks.util.ActivityUtil;

/**
 * Runs {@link #run} off the UI thread behind a progress dialog, then {@link #onSuccess} on it, or
 * {@link #onError} when run threw.
 */
@SuppressWarnings("deprecation")
public abstract class Spinner<Params, Result> extends AsyncTask<Params, Void, Result> {

	protected final Activity activity;
	private ProgressDialog progress;
	/**
	 * Set on the worker thread and read in onPostExecute; non-null means run failed and its result
	 * is ignored.
	 */
	private Exception error;

	public Spinner(Activity activity) {
		this.activity = activity;
	}

	protected abstract Result run(Params... params) throws Exception;

	protected abstract void onSuccess(Result result);

	// Shows the failure in an error dialog; subclasses may handle it first.
	protected void onError(Exception e) {
		ActivityUtil.showErrorDialog(activity, activity.getString(R.string.error), e.getMessage());
	}

	@Override
	protected void onPreExecute() {
		progress = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true);
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return run(params);
		} catch (Exception e) {
			// The failure is caught here rather than escaping the worker thread; the null that is
			// returned never reaches onSuccess.
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		// The dialog is dismissed first, so onSuccess or onError can open screens or dialogs
		// without the loading dialog over them.
		ActivityUtil.dismissNoException(progress);
		if (error != null)
			onError(error);
		else
			onSuccess(result);
	}
}
