/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

public class AdError {
  private final String message;

  public AdError(String message) {
    this.message = message;
  }

  public String getMessage() { return message; }
}
