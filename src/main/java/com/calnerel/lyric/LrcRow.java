package com.calnerel.lyric;

/**
 * One lyric row: its time in ms and its text.
 */
public class LrcRow {
	private final long time;
	private final String content;

	public LrcRow(long time, String content) {
		this.time = time;
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
