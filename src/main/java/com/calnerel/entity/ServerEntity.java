package com.calnerel.entity;

import android.content.Context;

import com.minyue.hulusiqu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the app's servers. The list comes from the server_list setting: entry 0 is used
 * offline, entry 1 online.
 */
public class ServerEntity {
	private final String url;

	public ServerEntity(String url) {
		this.url = url;
	}

	public String getServerURL() {
		return url;
	}

	public static List<ServerEntity> getServerList(Context context) {
		List<ServerEntity> servers = new ArrayList<>();
		for (String url : context.getString(R.string.server_list).split("\\|")) {
			servers.add(new ServerEntity(url.trim()));
		}
		return servers;
	}
}
