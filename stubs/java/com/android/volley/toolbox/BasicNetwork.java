// Stand-in for the modified Volley's com.android.volley.toolbox.BasicNetwork: runs the request on
// the stack under its retry policy and maps failures to Volley's error types.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BasicNetwork implements Network {
    private final HurlStack mHttpStack;

    public BasicNetwork(HurlStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        int retries = 0;
        while (true) {
            NetworkResponse response;
            try {
                response = mHttpStack.performRequest(request, policy.getTimeoutMs(retries));
            } catch (SocketTimeoutException e) {
                // Timeouts are retried while the policy allows.
                if (policy.canRetry(retries)) {
                    retries++;
                    continue;
                }
                throw new TimeoutError(e);
            } catch (IOException e) {
                // No connection, unknown host, connection refused or reset.
                throw new NetworkError(e);
            }
            int status = response.statusCode;
            if (status >= 200 && status < 300) {
                return response;
            }
            if (status == 401 || status == 403) {
                throw new AuthFailureError(response);
            }
            throw new ServerError(response);
        }
    }
}
