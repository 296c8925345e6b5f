// Stand-in for the modified Volley's com.android.volley.error.TimeoutError: the server did not
// answer in time, retries included.
package com.android.volley.error;

public class TimeoutError extends VolleyError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
