/*
 * Started service that runs pushLastReadBook on a new thread for each start, logs and drops any
 * failure, then stops itself.
 */
package com.versentbooks.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.versentbooks.model.BrunoApi;

/** Pushes to the server what the device changed: the book last opened in the reader. */
public class BackgroundNetworkService extends Service {

	private static final String TAG = Application.TAG("BackgroundNetworkService");

	public static void startPushing() {
		Context context = Application.getInstance();
		// Uses the application context, so pushing can start from code that holds no activity.
		context.startService(new Intent(context, BackgroundNetworkService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				try {
					BrunoApi.getInstance().pushLastReadBook();
				} catch (Exception e) {
					Log.w(TAG, "push failed", e);
				}
				// stopSelf with this startId stops the service only if no later start arrived
				// meanwhile, so an overlapping push keeps it running.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
