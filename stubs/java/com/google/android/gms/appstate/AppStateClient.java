/*
 * Stand-in for Google Play services' cloud save (AppStateClient; see GameHelper). The cloud is
 * kept by the stand-in, one byte array per state key for the whole process, so what is saved
 * can be loaded back. It works while the player is signed in; answers come on the main thread.
 */
package com.google.android.gms.appstate;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class AppStateClient implements GooglePlayServicesClient {

    public static final int STATUS_OK = 0;
    public static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

    private static final Map<Integer, byte[]> cloud = new HashMap<Integer, byte[]>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;
    private boolean signedIn = false;

    /** Called by the GameHelper stand-in when the player signs in or out. */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        connected = signedIn;
    }

    @Override
    public void connect() {
        connected = signedIn;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void loadState(final OnStateLoadedListener listener, final int stateKey) {
        final byte[] data;
        final int status;
        synchronized (cloud) {
            data = cloud.get(stateKey);
        }
        if (!connected) {
            status = STATUS_CLIENT_RECONNECT_REQUIRED;
        } else {
            status = data != null ? STATUS_OK : STATUS_STATE_KEY_NOT_FOUND;
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onStateLoaded(status, stateKey, status == STATUS_OK ? data.clone() : null);
            }
        });
    }

    /**
     * This stub drops the update while disconnected; the real client throws IllegalStateException
     * when not connected.
     */
    public void updateState(int stateKey, byte[] data) {
        if (connected) {
            synchronized (cloud) {
                cloud.put(stateKey, data.clone());
            }
        }
    }

    public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
        updateState(stateKey, resolvedData);
        loadState(listener, stateKey);
    }
}
