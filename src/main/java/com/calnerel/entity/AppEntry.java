package com.calnerel.entity;

import android.content.Context;

import com.calnerel.core.AppInitializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app whose songs the playlist holds: its name and the package name that songs carry as
 * their app.
 */
public class AppEntry {
	private String name = "";
	private String packageName = "";

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * The apps listed in the bundled configuration.
	 */
	public List<AppEntry> load(Context context) {
		List<AppEntry> entries = new ArrayList<>();
		JSONArray apps = AppInitializer.readBundled(context).optJSONArray("apps");
		for (int i = 0; apps != null && i < apps.length(); i++) {
			JSONObject app = apps.optJSONObject(i);
			AppEntry entry = new AppEntry();
			entry.name = app.optString("name");
			entry.packageName = app.optString("packageName");
			entries.add(entry);
		}
		return entries;
	}
}
