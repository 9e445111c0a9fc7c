/*
 * Volley request that sends a JSONArray as a UTF-8 JSON body and parses the reply into a
 * JSONObject. Volley calls getBodyContentType and getBody when sending, then parseNetworkResponse,
 * then deliverResponse, which hands the parsed object to the listener. Parse failures go to the
 * error listener as a ParseError instead.
 */
package app.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON array as the body and delivers the JSON object that the server answers (an empty
 * one for an empty answer).
 */
public class JsonArrayRequest extends Request<JSONObject> {
	private final JSONArray body;
	private final Response.Listener<JSONObject> listener;

	public JsonArrayRequest(int method, String url, JSONArray body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.body = body;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Trimming first makes a blank or whitespace-only reply count as empty, which gives an
			// empty JSONObject. A reply that is a JSON array rather than an object throws and
			// becomes a ParseError.
			String text = new String(response.data, StandardCharsets.UTF_8).trim();
			return Response.success(text.isEmpty() ? new JSONObject() : new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
