/*
 * Stand-in for the Google Play games sign-in helper (GameHelper of the base game utils) and the
 * Google Play services behind it, which no registry serves in the form the game calls: sign-in is
 * not rebuilt. Sign-in succeeds only when the player asks for it (beginUserInitiatedSignIn);
 * then the games and cloud save clients are connected, until signOut. The listener hears the
 * outcome.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GamesClient gamesClient = new GamesClient();
    private final AppStateClient appStateClient = new AppStateClient();
    private GameHelperListener listener;
    private boolean signedIn = false;

    public GameHelper(Activity activity) {
    }

    /**
     * clientsToUse is ignored in this stub; GameHelper creates only the clients it names.
     */
    public void setup(GameHelperListener listener, int clientsToUse) {
        this.listener = listener;
    }

    public GamesClient getGamesClient() {
        return gamesClient;
    }

    public AppStateClient getAppStateClient() {
        return appStateClient;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    private void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        gamesClient.setSignedIn(signedIn);
        appStateClient.setSignedIn(signedIn);
    }

    public void beginUserInitiatedSignIn() {
        setSignedIn(true);
        if (listener != null) {
            listener.onSignInSucceeded();
        }
    }

    public void signOut() {
        setSignedIn(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
