/*
 * Stand-in for the easy-facebook library, which no registry serves: Facebook sign-in and posting
 * are not rebuilt (see FBLoginManager). The error of a failed Facebook call.
 */
package com.easy.facebook.android.error;

public class EasyFacebookError extends Exception {

    public EasyFacebookError(String message) {
        super(message);
    }
}
