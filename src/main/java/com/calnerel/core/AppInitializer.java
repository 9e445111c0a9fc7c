/*
 * Fills the AppConfig singleton at startup. readBundled parses the raw app_config resource, and
 * init copies its adConfig, playlist, readme and reviewDate into the config, adds the device time
 * zone and the saved language, and bumps the persisted open counter. readBundled is also called
 * directly by LanguageLoader and AppEntry.
 */
package com.calnerel.core;

import android.content.Context;

import com.calnerel.entity.AdConfig;
import com.calnerel.main.AppConfig;
import com.calnerel.main.Helper;
import com.minyue.hulusiqu.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

/**
 * Fills AppConfig from the bundled configuration (res/raw/app_config.json) and the saved
 * preferences.
 */
public class AppInitializer {
	private final Context context;

	public AppInitializer(Context context, String key) {
		this.context = context;
	}

	public static JSONObject readBundled(Context context) {
		try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
			return new JSONObject(Helper.readStream(in));
		} catch (IOException | JSONException e) {
			// An unreadable or malformed bundled file fails loudly here instead of returning a
			// partial object.
			throw new IllegalStateException("bundled configuration unreadable", e);
		}
	}

	public void init(String packageName) {
		AppConfig config = AppConfig.getInstance();
		JSONObject bundled = readBundled(context);
		Helper helper = new Helper(context);
		config.packageName = packageName;
		config.configEntity = new AdConfig(bundled.optJSONObject("adConfig"));
		config.appName = config.configEntity.getAppName();
		config.playlistData = bundled.optJSONArray("playlist").toString();
		config.readme = bundled.optString("readme");
		config.reviewDate = bundled.optString("reviewDate");
		config.timeZone = TimeZone.getDefault().getID();
		config.language = helper.loadStringData("curLang");
		config.languageCode = helper.loadStringData("curLocal");
		// The stored count is incremented and written back before firstRun is derived. A stored 0
		// becomes 1, is saved and sets firstRun; the next launch reads 1, stores 2 and leaves
		// firstRun false.
		config.appOpenCount = helper.loadIntData("AppOpenCount") + 1;
		helper.saveIntData("AppOpenCount", config.appOpenCount);
		config.firstRun = config.appOpenCount == 1;
	}
}
