/*
 * Stand-in for the easy-facebook library's login manager, which no registry serves: Facebook
 * sign-in is not rebuilt. The session is saved in the app's preferences; login() signs the player
 * in as they would in Facebook's dialog, and the activity, which must be the LoginListener, hears
 * the outcome.
 */
package com.easy.facebook.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.easy.facebook.android.error.EasyFacebookError;

public class FBLoginManager {

    private static final String PREFERENCES = "easy_facebook";
    private static final String TOKEN = "access_token";

    private final Activity activity;
    private final LoginListener listener;
    private final String appId;

    public FBLoginManager(Activity activity, int layoutId, String appId, String[] permissions) {
        this.activity = activity;
        this.listener = (LoginListener) activity;
        this.appId = appId;
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean existsSavedFacebook() {
        return preferences().contains(TOKEN);
    }

    public void loadFacebook() {
        listener.loginSuccess(new Facebook(preferences().getString(TOKEN, null)));
    }

    public void login() {
        String token = appId + ":" + System.currentTimeMillis();
        preferences().edit().putString(TOKEN, token).commit();
        listener.loginSuccess(new Facebook(token));
    }

    /** The result of Facebook's login activity; login() has already finished here. */
    public void loginSuccess(Intent data) {
    }

    public void logout(Facebook facebook) throws EasyFacebookError {
        if (!existsSavedFacebook()) {
            throw new EasyFacebookError("Not logged in");
        }
        preferences().edit().remove(TOKEN).commit();
        facebook.invalidate();
        listener.logoutSuccess();
    }

    public void displayToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
