/*
 * Stand-in for the easy-facebook library (see FBLoginManager): hears how signing in and out went.
 */
package com.easy.facebook.android.facebook;

public interface LoginListener {

    void loginSuccess(Facebook facebook);

    void logoutSuccess();

    void loginFail();
}
