/*
 * Sends config.favoriteList, serialised by Song.toJson, through RequestHelper.putJsonArray to the
 * sync endpoint for config.user's ID, then reports the outcome to the ResultCallback.
 */
package app.ui.net;

import android.content.Context;

import com.android.volley.VolleyError;
import com.calnerel.core.Song;
import com.calnerel.main.AppConfig;

import app.net.volley.RequestCallback;
import app.net.volley.RequestHelper;
import app.net.volley.ResultCallback;

/**
 * Uploads the favourites for config.user; onSuccess("") once the server stored them.
 */
public class SyncRequest {
	private final Context context;
	private final ResultCallback callback;

	public SyncRequest(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void start() {
		AppConfig config = AppConfig.getInstance();
		String url = config.server.getServerURL() + "sync?user=" + config.user.getID();
		RequestHelper.putJsonArray(context, url, Song.toJson(config.favoriteList), new RequestCallback(context) {
			@Override
			public void onResult(Object result) {
				// The server's reply body is discarded, so callers only learn that the upload
				// succeeded.
				callback.onSuccess("");
			}

			@Override
			public void onError(VolleyError error) {
				// String.valueOf turns a null error into the text "null" rather than throwing.
				callback.onError(String.valueOf(error));
			}
		});
	}
}
