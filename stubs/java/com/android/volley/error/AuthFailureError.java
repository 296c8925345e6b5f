// Stand-in for the modified Volley's com.android.volley.error.AuthFailureError: status 401 or 403.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
