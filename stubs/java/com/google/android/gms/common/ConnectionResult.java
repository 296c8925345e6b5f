// Stand-in for Play services' com.google.android.gms.common.ConnectionResult: the reason a
// GoogleApiClient failed to connect (the stand-in client always connects, so none is made).
package com.google.android.gms.common;

public final class ConnectionResult {
}
