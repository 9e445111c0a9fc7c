/*
 * Reads the adConfig object of the bundled configuration in its constructor and exposes each value
 * through a getter. The no-argument constructor leaves every string empty and both flags false.
 */
package com.calnerel.entity;

import org.json.JSONObject;

/**
 * The app's name, its default theme images and lyric and timer flags, and its ad unit ids,
 * from the bundled configuration.
 */
public class AdConfig {
	private String appName = "";
	private String themeImages = "";
	private boolean lyricsVisible;
	private boolean timerStopOn;
	private String bannerAdUnitId = "";
	private String interstitialAdUnitId = "";
	private String nativeAdUnitId = "";
	private String rewardedAdUnitId = "";
	private String appOpenAdUnitId = "";

	public AdConfig() {
	}

	public AdConfig(JSONObject json) {
		// optString and optBoolean return empty text and false for a missing key. A configuration
		// that lacks a key therefore leaves that value at its default rather than throwing.
		appName = json.optString("appName");
		themeImages = json.optString("themeImages");
		lyricsVisible = json.optBoolean("lyricsVisible");
		bannerAdUnitId = json.optString("bannerAdUnitId");
		interstitialAdUnitId = json.optString("interstitialAdUnitId");
		nativeAdUnitId = json.optString("nativeAdUnitId");
		rewardedAdUnitId = json.optString("rewardedAdUnitId");
		appOpenAdUnitId = json.optString("appOpenAdUnitId");
	}

	public String getAppName() {
		return appName;
	}

	public String getThemeImages() {
		return themeImages;
	}

	public boolean isLyricsVisible() {
		return lyricsVisible;
	}

	public void setTimerStopOn(boolean timerStopOn) {
		this.timerStopOn = timerStopOn;
	}

	public String getBannerAdUnitId() {
		return bannerAdUnitId;
	}

	public String getInterstitialAdUnitId() {
		return interstitialAdUnitId;
	}

	public String getNativeAdUnitId() {
		return nativeAdUnitId;
	}

	public String getRewardedAdUnitId() {
		return rewardedAdUnitId;
	}

	public String getAppOpenAdUnitId() {
		return appOpenAdUnitId;
	}
}
