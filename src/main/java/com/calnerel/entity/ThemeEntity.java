package com.calnerel.entity;

import com.calnerel.main.AppConfig;

import java.io.Serializable;

/**
 * A background theme from the server's theme list: its name, its key and its "|"-separated
 * image files.
 */
public class ThemeEntity implements Serializable {
	public String name = "";
	public String theme = "";
	public String images = "";

	public String getFirstImageUrl() {
		return AppConfig.getInstance().server.getServerURL() + "playerbgimages/" + images.split("\\|")[0].trim();
	}

	public int getImageCount() {
		return images.split("\\|").length;
	}
}
