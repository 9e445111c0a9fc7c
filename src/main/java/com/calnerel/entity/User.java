/*
 * Loads and saves the user through Helper as a JSON object with id, email and password keys in the
 * User file.
 */
package com.calnerel.entity;

import com.calnerel.main.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, kept in the main folder's "User" file.
 */
public class User {
	private static final String FILE = "User";
	private int ID;
	private String email = "";
	private String password = "";

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The saved user, or a new one (ID 0) when none is saved.
	 */
	public User getUser() {
		User user = new User();
		try {
			// A missing file, unreadable text or absent key stops the reading at that point.
			// Fields read before it keep their values, and the rest stay at their defaults.
			JSONObject json = new JSONObject(Helper.readFileAsString(FILE));
			user.ID = json.getInt("id");
			user.email = json.getString("email");
			user.password = json.getString("password");
		} catch (JSONException e) {
		}
		return user;
	}

	public void save() {
		try {
			// Writes the same keys that getUser reads, so a saved user round-trips.
			Helper.writeStringAsFile(new JSONObject().put("id", ID).put("email", email).put("password", password).toString(), FILE);
		} catch (JSONException e) {
		}
	}
}
