package app.ui.net;

import android.content.Context;

import com.android.volley.VolleyError;
import com.calnerel.core.AppInitializer;
import com.calnerel.core.Song;
import com.calnerel.entity.ServerEntity;
import com.calnerel.main.AppConfig;
import com.calnerel.main.Helper;

import java.util.List;

import app.net.volley.RequestCallback;
import app.net.volley.RequestHelper;
import app.net.volley.ResultCallback;

/**
 * Loads the chosen language's playlist from the server and keeps it in the main folder.
 */
public class LanguageLoader {
	public static String playlistFileName = "Playlist_";
	private Context context;
	private ResultCallback callback;

	public LanguageLoader() {
	}

	public LanguageLoader(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Fetches the playlist of AppConfig.language ("" simplified, "zh_TR" traditional Chinese,
	 * "en"), saves it under playlistFileName and calls onSuccess; onError gets the failure.
	 */
	public void load() {
		String language = AppConfig.getInstance().language;
		String code = language.isEmpty() ? "zh_CN" : language.equals("zh_TR") ? "zh_TW" : language;
		playlistFileName = "Playlist_" + AppInitializer.readBundled(context).optJSONObject("adConfig").optString("appName");
		String url = ServerEntity.getServerList(context).get(1).getServerURL() + "playlist/" + code + ".json";
		RequestHelper.getString(context, url, "language", new RequestCallback(context) {
			@Override
			public void onResult(Object result) {
				Helper.writeStringAsFile(result.toString(), playlistFileName);
				callback.onSuccess(result);
			}

			@Override
			public void onError(VolleyError error) {
				callback.onError(String.valueOf(error));
			}
		});
	}

	/**
	 * The saved playlist's text.
	 */
	public String load(Context context) {
		return Helper.readFileAsString(playlistFileName);
	}

	/**
	 * The saved playlist's songs, else those of the bundled playlist data.
	 */
	public List<Song> loadPlaylist(Context context) {
		List<Song> songs = Song.fromJson(Helper.readFileAsString(playlistFileName));
		return songs.isEmpty() ? Song.fromJson(AppConfig.getInstance().playlistData) : songs;
	}
}
