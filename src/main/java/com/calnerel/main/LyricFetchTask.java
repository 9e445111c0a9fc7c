/*
 * Looks up a lyric through LyricLoader, by name or by duration depending on which constructor
 * built the task, and reports to the Handler: message what 1 carrying the LyricResult, or what 0
 * when the lookup returned null.
 */
package com.calnerel.main;

import android.os.Handler;

import com.calnerel.entity.LyricResult;
import com.calnerel.lyric.LyricLoader;

public class LyricFetchTask implements Runnable {
	private Handler handler;
	private String lrcName;
	private String app;
	private String seconds;
	private boolean cancelled;
	private String displayedLrcs;

	public LyricFetchTask(Handler handler, String lrcName, String app) {
		this.handler = handler;
		this.lrcName = lrcName;
		this.app = app;
	}
	public LyricFetchTask(Handler handler, String seconds,String displayedLrcs, String app) {
		this.handler = handler;
		this.seconds = seconds;
		this.displayedLrcs = displayedLrcs;
		this.app = app;
	}
	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public void run() {
		LyricResult result = null;
		// The LRC name constructor leaves displayedLrcs null, which selects a fetch by name;
		// otherwise the lyric is searched by duration.
		if(displayedLrcs==null)result = LyricLoader.fetchByName(LyricLoader.source, lrcName ,  app);
		else result = LyricLoader.fetchByDuration(seconds,displayedLrcs,  app);

		// cancel() does not interrupt the lookup; it only keeps an already finished result from
		// being posted.
		if (!cancelled) {
			if (result != null)
				handler.sendMessage(handler.obtainMessage(1, result));
			else
				handler.sendMessage(handler.obtainMessage(0));
		}
	}

}
