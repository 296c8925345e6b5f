// Stand-in for the modified Volley's com.android.volley.error.ParseError: an answer that could not
// be read.
package com.android.volley.error;

public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
