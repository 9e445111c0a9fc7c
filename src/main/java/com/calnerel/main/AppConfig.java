package com.calnerel.main;

import com.calnerel.core.Song;
import com.calnerel.entity.AdConfig;
import com.calnerel.entity.AppEntry;
import com.calnerel.entity.AppSettings;
import com.calnerel.entity.ServerEntity;
import com.calnerel.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide state that the screens, the controller and the ad managers share.
 */
public class AppConfig {
	private static AppConfig instance = new AppConfig();

	public AdConfig configEntity = new AdConfig();
	public AppSettings settings = new AppSettings();
	public ServerEntity server;
	public User user = new User();
	public String userUrl = "";
	public String packageName = "";
	public String appName = "";
	public String language = "";
	public String languageCode = "";
	public String languageData = "";
	public String playlistData = "";
	public String readme = "";
	public String reviewDate = "";
	public String timeZone = "";
	public String displayedLrcs = "";
	public List<Song> playlist = new ArrayList<>();
	public List<Song> onlineList = new ArrayList<>();
	public List<Song> favoriteList = new ArrayList<>();
	public List<Song> historyList = new ArrayList<>();
	public List<Song> localSongs = new ArrayList<>();
	public List<Song> todayMusic = new ArrayList<>();
	public List<String> todayMenu = new ArrayList<>();
	public List<AppEntry> appEntries = new ArrayList<>();
	public Song pendingSong;
	public int currentIndex;
	public int backgroundIndex;
	public int playlistSource;
	public int songCount;
	public int tickCount;
	public int installDays;
	public int minutesSinceInstall;
	public int appOpenCount;
	public boolean firstRun;
	public boolean localMode;
	public boolean offlineFavorites;
	public boolean premium;
	public boolean adsDisabled;
	public boolean debugMode;
	public boolean dialogShowing;
	public boolean reviewDialogOpen;
	public boolean permissionBlocked;
	public boolean storagePermissionDenied;

	public static AppConfig getInstance() {
		return instance;
	}
}
