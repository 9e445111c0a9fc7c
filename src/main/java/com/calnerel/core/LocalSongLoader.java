/*
 * Queries the media store for music entries sorted by title and turns each row into a Song with an
 * empty app, whose file name and file location are both the file path.
 */
package com.calnerel.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's music files from the media store, as Songs whose file name is their path.
 */
public class LocalSongLoader {
	private final Context context;

	public LocalSongLoader(Context context) {
		this.context = context;
	}

	public List<Song> load() {
		List<Song> songs = new ArrayList<>();
		String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
		try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
			// The null check covers a query that returns no cursor, giving an empty list. Index 0
			// is TITLE and index 1 is DATA, in the order of the columns array.
			while (cursor != null && cursor.moveToNext()) {
				Song song = new Song("", cursor.getString(1), cursor.getString(0));
				song.setFileLocation(cursor.getString(1));
				songs.add(song);
			}
		}
		return songs;
	}
}
