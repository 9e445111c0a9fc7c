/*
 * Builds Volley requests for GET, POST and PUT with string responses, plus PUT with a JSON array
 * body. Each request is wired to a RequestCallback's listeners and added to the queue from
 * AppExtend. Each method first cancels queued requests carrying the same tag, so a new request
 * replaces an earlier one under that tag. The string methods also keep the latest request in a
 * static field.
 */
package app.net.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.calnerel.main.AppExtend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper {

  public static StringRequest currentRequest;

  public static void getString(Context context, String url, String tag, RequestCallback callback) {
    AppExtend.getRequestQueue().cancelAll(tag);
    currentRequest = new StringRequest(Request.Method.GET, url, callback.createStringListener(), callback.createErrorListener());
    currentRequest.setTag(tag);

    AppExtend.getRequestQueue().add(currentRequest);
    
    // DefaultRetryPolicy(10000, 1, 1.0f) allows one retry with a 10 s timeout. The backoff adds
    // timeout times 1.0 before the retry, so the second try waits 20 s.
    currentRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
  }
  
  public static void postString(Context context, String url, String tag, final Map<String, String> params, RequestCallback callback) {
    AppExtend.getRequestQueue().cancelAll(tag);

    currentRequest= new StringRequest(Request.Method.POST, url, callback.createStringListener(), callback.createErrorListener())
    {
      // Volley form-encodes the map returned here as the request body.
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        return params;
      }
    };
    currentRequest.setTag(tag);
    AppExtend.getRequestQueue().add(currentRequest);
    currentRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

  }
  
  public static void putString(Context context, String url, String tag, final Map<String, String> params, RequestCallback callback) {
    AppExtend.getRequestQueue().cancelAll(tag);
    currentRequest=new StringRequest(Request.Method.PUT, url, callback.createStringListener(), callback.createErrorListener())
    {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        return params;
      }
    };
    currentRequest.setTag(tag);
    AppExtend.getRequestQueue().add(currentRequest);
    currentRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
  }
  
  public static void putJsonArray(Context context, String url, JSONArray array, RequestCallback callback) {
// The URL serves as the tag here, so only earlier requests to the same URL are cancelled.
AppExtend.getRequestQueue().cancelAll(url);  
   
    Request<JSONObject> request = new JsonArrayRequest(Request.Method.PUT, url, array, callback.createJsonListener(), callback.createErrorListener());
    // Allows a 30 s timeout and one retry, which then waits 60 s.
    request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
    request.setTag(url);
    AppExtend.getRequestQueue().add(request);
  }
  
}
