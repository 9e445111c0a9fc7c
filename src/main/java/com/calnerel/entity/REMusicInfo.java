/*
 * Carries three strings across a Parcel. writeToParcel and the parcel constructor must handle them
 * in the same order.
 */
package com.calnerel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current song as handed to the ringtone cutter: its name, file path and LRC name.
 */
public class REMusicInfo implements Parcelable {
	private String musicName = "";
	private String musicPath = "";
	private String LRCName = "";

	public REMusicInfo() {
	}

	/**
	 * Reads in the order writeToParcel writes: name, path, LRC name. A new field has to go at the
	 * same position on both sides, or values shift into the wrong fields.
	 */
	protected REMusicInfo(Parcel in) {
		musicName = in.readString();
		musicPath = in.readString();
		LRCName = in.readString();
	}

	/**
	 * Android's parceling calls CREATOR to rebuild instances and arrays when the object is
	 * unparcelled.
	 */
	public static final Creator<REMusicInfo> CREATOR = new Creator<REMusicInfo>() {
		@Override
		public REMusicInfo createFromParcel(Parcel in) {
			return new REMusicInfo(in);
		}

		@Override
		public REMusicInfo[] newArray(int size) {
			return new REMusicInfo[size];
		}
	};

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public void setLRCName(String LRCName) {
		this.LRCName = LRCName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(musicName);
		dest.writeString(musicPath);
		dest.writeString(LRCName);
	}
}
