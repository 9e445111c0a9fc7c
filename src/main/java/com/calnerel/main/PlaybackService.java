package com.calnerel.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calnerel.service.PlayerController;

/**
 * Binding is not supported: onBind returns null, so bound clients get no binder.
 * The started service that playback runs under: PlayerController sets up when it starts, and
 * playback ends for good when it stops.
 */
public class PlaybackService extends Service  {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PlayerController.getInstance().onServiceStarted();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		PlayerController.getInstance().onServiceEnded();
		super.onDestroy();
	}
	
}
