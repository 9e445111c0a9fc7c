/*
 * Fetches version.json from the current server, loads it into config.settings and reports
 * RequestType.Version. Network failures and malformed JSON both end in the same localized failure
 * message.
 */
package app.ui.net;

import android.content.Context;

import com.android.volley.VolleyError;
import com.calnerel.entity.RequestType;
import com.calnerel.main.AppConfig;
import com.minyue.hulusiqu.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.volley.RequestCallback;
import app.net.volley.RequestHelper;
import app.net.volley.ResultCallback;

/**
 * Fills config.settings from the server's version settings.
 */
public class VersionRequest {
	private final Context context;
	private final ResultCallback callback;

	public VersionRequest(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void start() {
		String url = AppConfig.getInstance().server.getServerURL() + "version.json";
		RequestHelper.getString(context, url, "version", new RequestCallback(context) {
			@Override
			public void onResult(Object result) {
				try {
					// AppSettings.load keeps its current value for each key missing from the
					// reply, so a partial document only overwrites the keys it carries.
					AppConfig.getInstance().settings.load(new JSONObject(result.toString()));
					callback.onSuccess(RequestType.Version);
				} catch (JSONException e) {
					// Routes a parse failure through the error path. The argument is ignored
					// there, so null is enough.
					onError(null);
				}
			}

			@Override
			public void onError(VolleyError error) {
				callback.onError(context.getString(R.string.failedtogetversion));
			}
		});
	}
}
