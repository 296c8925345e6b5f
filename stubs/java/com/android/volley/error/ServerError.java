// Stand-in for the modified Volley's com.android.volley.error.ServerError: an error status other
// than 401/403.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
