// Stand-in for the modified Volley's com.android.volley.Network: carries out a request.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
