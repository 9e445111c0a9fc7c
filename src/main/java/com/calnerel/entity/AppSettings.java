/*
 * Holds the version settings from the server's version.json. load may be called more than once,
 * and the field defaults set here stand until a reply carries their keys.
 */
package com.calnerel.entity;

import org.json.JSONObject;

/**
 * The version settings from the server; defaults until VersionRequest fills them.
 */
public class AppSettings {
	private String appID = "";
	/**
	 * Version starts as "0" rather than empty, so it has a value before any server reply arrives.
	 */
	private String version = "0";
	private String newURL = "";
	private boolean foreUpdate;
	private boolean exitRecommand;
	private boolean showRecommand;
	private String recommandTo = "";
	private String relatedApp = "";
	private String notGoodStar = "";

	public void load(JSONObject json) {
		// Passing the current value as the fallback makes a missing key leave its field unchanged.
		// For example, a reply holding only foreUpdate true changes that one field and keeps every
		// other.
		appID = json.optString("appID", appID);
		version = json.optString("version", version);
		newURL = json.optString("newURL", newURL);
		foreUpdate = json.optBoolean("foreUpdate", foreUpdate);
		exitRecommand = json.optBoolean("exitRecommand", exitRecommand);
		showRecommand = json.optBoolean("showRecommand", showRecommand);
		recommandTo = json.optString("recommandTo", recommandTo);
		relatedApp = json.optString("relatedApp", relatedApp);
		notGoodStar = json.optString("notGoodStar", notGoodStar);
	}

	public String getAppID() {
		return appID;
	}

	public String getVersion() {
		return version;
	}

	public String getNewURL() {
		return newURL;
	}

	public boolean isForeUpdate() {
		return foreUpdate;
	}

	public boolean isExitRecommand() {
		return exitRecommand;
	}

	public boolean isShowRecommand() {
		return showRecommand;
	}

	public void setShowRecommand(boolean showRecommand) {
		this.showRecommand = showRecommand;
	}

	public String getRecommandTo() {
		return recommandTo;
	}

	public String getRelatedApp() {
		return relatedApp;
	}

	public String getNotGoodStar() {
		return notGoodStar;
	}

	public void setNotGoodStar(String notGoodStar) {
		this.notGoodStar = notGoodStar;
	}
}
