/*
 * Stand-in for the easy-facebook library (see FBLoginManager): a signed-in Facebook session.
 */
package com.easy.facebook.android.facebook;

public class Facebook {

    private final String accessToken;
    private boolean valid = true;

    public Facebook(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** False once the session has been logged out. */
    public boolean isSessionValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }
}
