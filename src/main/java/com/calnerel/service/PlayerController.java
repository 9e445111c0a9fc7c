package com.calnerel.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.calnerel.core.Song;
import com.calnerel.main.AdTimer;
import com.calnerel.main.AppConfig;
import com.calnerel.main.Helper;
import com.calnerel.main.PlaybackService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ui.setup.SetupCallback;

/**
 * Plays the playlist under PlaybackService and broadcasts what happens: PLAY_STATE_NAME 1 when a
 * song starts, 2 when prepared, 0 when its file can't play, 4 when playback ends for good;
 * MUSIC_STATUS_CHANGE 1 when play or pause changes; MUSIC_PREPARE_BUFF the buffered percent.
 * Play modes: 0 single loop, 2 loop all, 3 shuffle.
 */
public class PlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	private static final int IDLE = 0;
	private static final int PREPARING = 1;
	public static final int PLAYING = 2;
	private static final int PAUSED = 3;
	private static PlayerController instance;
	private final Random random = new Random();
	private Activity activity;
	private Context context;
	private MediaPlayer mediaPlayer;
	private List<Song> playlist = new ArrayList<>();
	private int index;
	private int playMode = 2;
	private int state = IDLE;

	public static PlayerController getInstance() {
		if (instance == null) {
			instance = new PlayerController();
		}
		return instance;
	}

	public void attach(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Starts PlaybackService; playback is set up once it runs.
	 */
	public void connect() {
		activity.startService(new Intent(activity, PlaybackService.class));
	}

	/**
	 * Called by PlaybackService when it starts.
	 */
	public void onServiceStarted() {
		if (mediaPlayer != null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		if (activity instanceof SetupCallback) {
			((SetupCallback) activity).onSetup();
		}
	}

	/**
	 * Called by PlaybackService when it ends: playback ends for good.
	 */
	public void onServiceEnded() {
		releasePlayer();
		sendState(4);
	}

	public void setPlaylist(List<Song> playlist) {
		this.playlist = playlist;
	}

	public void play(Song song) {
		playAt(playlist.indexOf(song));
	}

	public void playAt(int index) {
		if (index < 0 || index >= playlist.size() || mediaPlayer == null) {
			return;
		}
		this.index = index;
		AppConfig.getInstance().currentIndex = index;
		Song song = playlist.get(index);
		mediaPlayer.reset();
		state = PREPARING;
		sendState(1);
		try {
			mediaPlayer.setDataSource(dataSource(song));
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			state = IDLE;
			sendState(0);
		}
	}

	private String dataSource(Song song) {
		AppConfig config = AppConfig.getInstance();
		if (config.localMode) {
			return song.getFileName();
		}
		if (Helper.checkFileExists(song.getFileName())) {
			return Helper.getMainFolder() + song.getFileName();
		}
		return config.server.getServerURL() + "Product/app/" + song.getApp() + "/mp3/" + song.getFileName();
	}

	public void playPrevious() {
		if (!playlist.isEmpty()) {
			playAt((index - 1 + playlist.size()) % playlist.size());
		}
	}

	/**
	 * Stops the song and starts the next one by the play mode.
	 */
	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			state = IDLE;
		}
		playNext(true);
	}

	private void playNext(boolean skip) {
		if (playlist.isEmpty()) {
			return;
		}
		if (playMode == 3) {
			playAt(random.nextInt(playlist.size()));
		} else if (playMode == 0 && !skip) {
			playAt(index);
		} else {
			playAt((index + 1) % playlist.size());
		}
	}

	public void pause() {
		if (state == PLAYING) {
			mediaPlayer.pause();
			state = PAUSED;
			sendStatusChange();
		}
	}

	public void resume() {
		if (state == PAUSED) {
			mediaPlayer.start();
			state = PLAYING;
			sendStatusChange();
		}
	}

	public void seekTo(int position) {
		if (state == PLAYING || state == PAUSED) {
			mediaPlayer.seekTo(position);
		}
	}

	public int getCurrentPosition() {
		return state == PLAYING || state == PAUSED ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return state == PLAYING || state == PAUSED ? mediaPlayer.getDuration() : 0;
	}

	public int getState() {
		return state;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	/**
	 * Keeps the current index and position.
	 */
	public void saveState() {
		if (context != null) {
			Helper helper = new Helper(context);
			helper.saveIntData("LastIndex", index);
			helper.saveIntData("LastPosition", getCurrentPosition());
		}
	}

	public void release() {
		releasePlayer();
		if (context != null) {
			context.stopService(new Intent(context, PlaybackService.class));
		}
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		state = IDLE;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		state = PLAYING;
		sendState(2);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext(false);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		state = IDLE;
		sendState(0);
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		context.sendBroadcast(new Intent(AdTimer.BUFFER_ACTION).setPackage(context.getPackageName()).putExtra("MUSIC_PREPARE_BUFF", percent));
	}

	private void sendState(int playState) {
		send(new Intent(AdTimer.PLAY_STATE_ACTION).putExtra("PLAY_STATE_NAME", playState));
	}

	private void sendStatusChange() {
		send(new Intent(AdTimer.PLAY_STATE_ACTION).putExtra("MUSIC_STATUS_CHANGE", 1));
	}

	private void send(Intent intent) {
		if (context == null) {
			return;
		}
		Bundle data = new Bundle();
		if (index < playlist.size()) {
			data.putParcelable("MusicData", playlist.get(index));
		}
		context.sendBroadcast(intent.setPackage(context.getPackageName()).putExtra("MusicData", data));
	}
}
