package com.calnerel.lyric;

import com.calnerel.entity.LyricResult;
import com.calnerel.main.AppConfig;
import com.calnerel.main.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches LRC lyrics from the server's lyric location, on the caller's thread.
 */
public class LyricLoader {
	public static final String DISPLAYED_FILE = "displayedLRCs";
	/**
	 * The server's lyric location, set with the server.
	 */
	public static String source = "";

	/**
	 * The song's own LRC file, or null when there is none.
	 */
	public static LyricResult fetchByName(String source, String lrcName, String app) {
		try {
			return new LyricResult(get(source + URLEncoder.encode(lrcName, "UTF-8")));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A lyric the server picks for a song of the given seconds among those not yet displayed; it
	 * is then recorded as displayed. Null when there is none.
	 */
	public static LyricResult fetchByDuration(String seconds, String displayedLrcs, String app) {
		try {
			JSONObject json = new JSONObject(get(source + "byduration?seconds=" + seconds + "&shown="
					+ URLEncoder.encode(displayedLrcs, "UTF-8") + "&app=" + URLEncoder.encode(app, "UTF-8")));
			String displayed = Helper.readFileAsString(DISPLAYED_FILE);
			displayed = displayed.isEmpty() ? json.getString("name") : displayed + "," + json.getString("name");
			Helper.writeStringAsFile(displayed, DISPLAYED_FILE);
			AppConfig.getInstance().displayedLrcs = displayed;
			return new LyricResult(json.getString("lrc"));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream()) {
			return Helper.readStream(in);
		} finally {
			conn.disconnect();
		}
	}
}
