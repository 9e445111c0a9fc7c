/*
 * Parcelable value type for one song. Each field has a JSON key, and toJson and the JSONObject
 * constructor convert both ways. Parcels and the favourite and history files go through that JSON
 * form, and the static fromJson and toJson convert whole lists. Equality uses only the file name,
 * so list lookups match songs by file.
 */
package com.calnerel.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnerel.entity.AppEntry;
import com.calnerel.main.AppConfig;
import com.calnerel.main.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A song of an app. Its file is Product/app/APP/mp3/FILE on the server and FILE in the main
 * folder; a local song's file name is its path. Songs are equal by file name.
 */
public class Song implements Parcelable {
	private String title = "";
	private String fileName = "";
	private String app = "";
	private String appName = "";
	private String LRC = "";
	private String fileLocation = "";
	private int favType;
	private int playCount;

	public Song() {
	}

	public Song(String app, String fileName, String title) {
		this.app = app;
		this.fileName = fileName;
		// A null title is stored as empty; app and fileName are kept as given.
		this.title = title == null ? "" : title;
	}

	/**
	 * Missing keys fall back to the org.json defaults, empty text and 0, so a partial object still
	 * yields a usable song.
	 */
	public Song(JSONObject json) {
		title = json.optString("title");
		fileName = json.optString("fileName");
		app = json.optString("app");
		appName = json.optString("appName");
		LRC = json.optString("lrc");
		fileLocation = json.optString("fileLocation");
		favType = json.optInt("favType");
		playCount = json.optInt("playCount");
	}

	protected Song(Parcel in) {
		// The parcel carries the one JSON string written by writeToParcel. Unreadable text becomes
		// an empty object and so a song with every field at its default.
		this(readJson(in.readString()));
	}

	private static JSONObject readJson(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("title", title).put("fileName", fileName).put("app", app).put("appName", appName)
					.put("lrc", LRC).put("fileLocation", fileLocation).put("favType", favType).put("playCount", playCount);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static List<Song> fromJson(String text) {
		List<Song> songs = new ArrayList<>();
		try {
			// Text that is not a JSON array yields an empty list. If an element is not an object,
			// the songs parsed before it are kept and the rest are dropped.
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				songs.add(new Song(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return songs;
	}

	public static JSONArray toJson(List<Song> songs) {
		JSONArray array = new JSONArray();
		// Iterates a snapshot of the list, so the caller's list is not walked directly while its
		// elements are converted.
		for (Song song : new ArrayList<>(songs)) {
			array.put(song.toJson());
		}
		return array;
	}

	/**
	 * A copy that carries its app's name from config.appEntries.
	 */
	public static Song withAppName(Song song) {
		// Copies through toJson so the original song is left untouched. If several entries share
		// the package name, the last one's name wins; with no match the copy keeps the song's own
		// appName.
		Song copy = new Song(song.toJson());
		for (AppEntry entry : AppConfig.getInstance().appEntries) {
			if (entry.getPackageName().equals(song.getApp())) {
				copy.appName = entry.getName();
			}
		}
		return copy;
	}

	public List<Song> getFavoriteList() {
		return fromJson(Helper.readFileAsString(Helper.FAVORITE_FILE));
	}

	public List<Song> getHistoryList() {
		return fromJson(Helper.readFileAsString(Helper.HISTORY_FILE));
	}

	@Override
	public boolean equals(Object o) {
		// Two songs with the same fileName are equal even if their titles, apps or counts differ.
		// hashCode agrees with this by hashing the same field.
		return o instanceof Song && fileName.equals(((Song) o).fileName);
	}

	@Override
	public int hashCode() {
		return fileName.hashCode();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLRC() {
		return LRC;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public int getFavType() {
		return favType;
	}

	public void setFavType(int favType) {
		this.favType = favType;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public static final Creator<Song> CREATOR = new Creator<Song>() {
		@Override
		public Song createFromParcel(Parcel in) {
			return new Song(in);
		}

		@Override
		public Song[] newArray(int size) {
			return new Song[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson().toString());
	}
}
