/*
 * A Volley request whose response body is decoded as UTF-8 text and handed to a single listener.
 * Errors go to the error listener passed to the Request superclass.
 */
package app.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
  
  private final Response.Listener<String> responseListener;
  
  public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.responseListener = listener;
  }
  
  @Override
  
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      // Decoding is fixed to UTF-8 whatever charset the server declares.
      response.headers.put("HTTP.CONTENT_TYPE", "utf-8");
      parsed = new String(response.data, "utf-8");
    } catch (UnsupportedEncodingException e) {
      // Falls back to the platform default charset. Java guarantees UTF-8 support, so this branch
      // is not expected to run.
      parsed = new String(response.data);
    }
    // The response's cache headers decide how Volley caches this result.
    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }
  
  @Override
  
  protected void deliverResponse(String response) {
    responseListener.onResponse(response);
  }
}
