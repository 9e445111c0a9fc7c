package com.calnerel.entity;

import com.calnerel.core.Song;
import com.calnerel.main.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Today's songs and the app lists (one song of each app) that the playlist screen shows.
 */
public class MenuData {
	/**
	 * Ten songs of the playlist, the same all day.
	 */
	public static List<Song> getTodayMusic() {
		AppConfig config = AppConfig.getInstance();
		if (config.todayMusic.isEmpty()) {
			List<Song> songs = new ArrayList<>(config.playlist);
			Collections.shuffle(songs, new Random(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
			config.todayMusic = new ArrayList<>(songs.subList(0, Math.min(10, songs.size())));
		}
		return config.todayMusic;
	}

	/**
	 * The first song of each app in the playlist; the configured apps' names make today's menu.
	 */
	public static List<Song> getApplistFromConfig(int ringtoneCount, int installDays) {
		AppConfig config = AppConfig.getInstance();
		List<String> menu = new ArrayList<>();
		for (AppEntry app : config.appEntries) {
			menu.add(app.getName());
		}
		config.todayMenu = menu;
		return appList(config.playlist);
	}

	public static List<Song> getApplistFromFavorite() {
		return appList(AppConfig.getInstance().favoriteList);
	}

	private static List<Song> appList(List<Song> songs) {
		List<Song> list = new ArrayList<>();
		List<String> apps = new ArrayList<>();
		for (Song song : new ArrayList<>(songs)) {
			if (!apps.contains(song.getApp())) {
				apps.add(song.getApp());
				list.add(song);
			}
		}
		return list;
	}
}
