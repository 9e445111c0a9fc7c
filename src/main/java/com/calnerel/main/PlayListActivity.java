package com.calnerel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.calnerel.core.Song;
import com.calnerel.entity.CountKeys;
import com.calnerel.entity.MenuData;
import com.calnerel.service.PlayerController;
import com.minyue.hulusiqu.R;

import java.util.List;

/**
 * Lists the playlist, favourites, history, local songs, today's songs or the app lists. A tap
 * makes the tapped song's list the playlist and returns result 101 with its "songIndex".
 */
public class PlayListActivity extends Activity implements PlaylistAdapter.ItemClickListener {
	private final AppConfig config = AppConfig.getInstance();
	private PlaylistAdapter adapter;
	private List<Song> source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);
		adapter = new PlaylistAdapter(config.playlist, this, false);
		adapter.setItemClickListener(this);
		ListView list = findViewById(R.id.lv_songs);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
		findViewById(R.id.btn_playlist).setOnClickListener(v -> show(config.playlist, config.playlist, false));
		findViewById(R.id.btn_favorites).setOnClickListener(v -> show(config.favoriteList, config.favoriteList, false));
		findViewById(R.id.btn_history).setOnClickListener(v -> show(config.historyList, config.historyList, false));
		findViewById(R.id.btn_local).setOnClickListener(v -> show(config.localSongs, config.localSongs, false));
		findViewById(R.id.btn_apps).setOnClickListener(v -> show(MenuData.getApplistFromConfig(new Helper(this).loadIntData(CountKeys.RINGTONE_COUNT), config.installDays), config.playlist, true));
		findViewById(R.id.btn_favorite_apps).setOnClickListener(v -> show(MenuData.getApplistFromFavorite(), config.favoriteList, true));
		if (getIntent().getBooleanExtra("ShowTodayMenu", false) || getIntent().getBooleanExtra("ShowTodayNews", false)) {
			show(MenuData.getTodayMusic(), config.todayMusic, false);
		} else {
			show(config.playlist, config.playlist, false);
		}
	}

	/**
	 * Shows songs; a tapped one plays from source, the list it belongs to.
	 */
	private void show(List<Song> songs, List<Song> source, boolean appListMode) {
		this.source = source;
		adapter.setSongsWithMode(songs, appListMode);
	}

	@Override
	public void onItemClick(int pos) {
		Song song = adapter.getItem(pos);
		config.localMode = source == config.localSongs;
		config.playlist = source;
		PlayerController.getInstance().setPlaylist(source);
		setResult(101, new Intent().putExtra("songIndex", source.indexOf(song)));
		finish();
	}
}
