/*
 * Callback pair reporting success or error, each with an untyped Object.
 */
package app.net.volley;

public interface ResultCallback
{
  public abstract void onSuccess(Object obj);
  public abstract void onError(Object obj);
}
