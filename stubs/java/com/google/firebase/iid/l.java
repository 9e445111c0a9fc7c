/* Stand-in for Firebase, which no registry serves: the instance id result under the name the code calls; a() is the token. */
package com.google.firebase.iid;

public class l {
  private final String token;

  l(String token) { this.token = token; }

  public String a() { return token; }
}
