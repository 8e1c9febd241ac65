/*
 * Does no work of its own. START_STICKY asks the system to recreate it after killing it, and
 * onBind returning null means clients cannot bind to it.
 */
package com.solralix.xjt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service the app keeps running from its start until it ends.
 */
public class UploadDeamonService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
