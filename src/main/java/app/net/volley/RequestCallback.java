/*
 * Adapts Volley's success and error listeners to two abstract hooks. Each create method builds an
 * anonymous listener that forwards a JSONObject or String to onResult, or a VolleyError to
 * onError. RequestHelper calls these methods while building each request.
 */
package app.net.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class RequestCallback {
  /**
   * These static fields are shared by all instances and hold only the most recently created
   * listener of each kind, because every create call overwrites them.
   */
  public static Response.ErrorListener errorListener;
  public static Response.Listener<JSONObject> jsonListener;
  public static Response.Listener<String> stringListener;
  
  public abstract void onError(VolleyError error);
  
  /**
   * Receives a JSONObject or a String, depending on which listener delivered it, so
   * implementations must check the type.
   */
  public abstract void onResult(Object result);
  
  public RequestCallback(Context context) {
  }
  
  public Response.ErrorListener createErrorListener() {
    errorListener = new Response.ErrorListener() {
      @Override
      
      public void onErrorResponse(VolleyError error) {
        onError(error);
      }
    };
    return errorListener;
  }
  
  public Response.Listener<JSONObject> createJsonListener() {

    jsonListener = new Response.Listener<JSONObject>() {
      @Override
      
      public void onResponse(JSONObject response) {
        onResult(response);
      }
    };
    return jsonListener;
  }
  
  public Response.Listener<String> createStringListener() {

    stringListener = new Response.Listener<String>() {
      @Override
      
      public void onResponse(String response) {
        onResult(response);
      }
    };
    return stringListener;
  }
  
}
