package com.calnerel.main;

import android.os.Handler;

import com.calnerel.entity.LyricResult;
import com.calnerel.lyric.LyricLoader;

/**
 * Fetches lyrics off the handler's thread. It sends what=1 with the LyricResult, or what=0 when
 * nothing was found.
 */
public class LyricFetchTask implements Runnable {
	private Handler handler;
	private String title;
	private String artist;
	private String url;
	private boolean cancelled;
	private String lyricUrl;

	public LyricFetchTask(Handler handler, String title, String artist) {
		this.handler = handler;
		this.title = title;
		this.artist = artist;
	}
	public LyricFetchTask(Handler handler, String url,String lyricUrl, String artist) {
		this.handler = handler;
		this.url = url;
		this.lyricUrl = lyricUrl;
		this.artist = artist;
	}
	/**
	 * Only suppresses the message; a fetch already in progress still runs to completion.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public void run() {
		LyricResult result = null;
		// The title constructor leaves lyricUrl null, which selects a title search; otherwise both
		// URLs are used.
		if(lyricUrl==null)result = LyricLoader.fetchByTitle(LyricLoader.source, title ,  artist);
		else result = LyricLoader.fetchByUrl(url,lyricUrl,  artist);

		if (!cancelled) {
			if (result != null)
				handler.sendMessage(handler.obtainMessage(1, result));
			else
				handler.sendMessage(handler.obtainMessage(0));
		}
	}

}
