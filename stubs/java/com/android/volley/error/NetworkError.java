// Stand-in for the modified Volley's com.android.volley.error.NetworkError: no connection, unknown
// host or a broken exchange.
package com.android.volley.error;

public class NetworkError extends VolleyError {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
