/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves in the
 * form the game calls: sign-in services are not rebuilt (see GameHelper). The outcome of a
 * failed connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
