package com.calnerel.entity;

import com.calnerel.lyric.LrcRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rows of one LRC text, in time order.
 */
public class LyricResult {
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private final List<LrcRow> rows = new ArrayList<>();
	private long duration;

	/**
	 * Parses "[mm:ss.xx]text" lines; a line with several time tags gives a row for each.
	 */
	public LyricResult(String lrc) {
		for (String line : lrc.split("\\r?\\n")) {
			Matcher m = TIME.matcher(line);
			int end = 0;
			List<Long> times = new ArrayList<>();
			while (m.find() && m.start() == end) {
				times.add(Long.parseLong(m.group(1)) * 60000 + (long) (Double.parseDouble(m.group(2)) * 1000));
				end = m.end();
			}
			for (long time : times) {
				rows.add(new LrcRow(time, line.substring(end).trim()));
			}
		}
		rows.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
	}

	public List<LrcRow> getRows() {
		return rows;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
