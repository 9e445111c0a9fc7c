package com.calnerel.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binding is not supported: onBind returns null, so bound clients get no binder.
 */
public class PlaybackService extends Service  {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
