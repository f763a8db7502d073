/*
 * Stand-in for the easy-facebook library's Graph API calls (see FBLoginManager): posts are
 * recorded, not sent. A post through a session that has been logged out fails.
 */
package com.easy.facebook.android.apicall;

import com.easy.facebook.android.error.EasyFacebookError;
import com.easy.facebook.android.facebook.Facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphApi {

    private static final List<String> posts = new ArrayList<String>();

    private final Facebook facebook;

    public GraphApi(Facebook facebook) {
        this.facebook = facebook;
    }

    /** The status messages posted so far. */
    public static synchronized List<String> getPosts() {
        return new ArrayList<String>(posts);
    }

    public void setStatus(String message, String pictureUrl) throws EasyFacebookError {
        if (facebook.getAccessToken() == null || !facebook.isSessionValid()) {
            throw new EasyFacebookError("The Facebook session is not valid");
        }
        synchronized (GraphApi.class) {
            posts.add(message);
        }
    }
}
