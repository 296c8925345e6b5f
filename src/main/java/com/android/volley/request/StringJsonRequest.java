/*
 * Sends an HTTP request whose body is built from a key/value map and parses the response body into
 * a JSONObject. getBody turns the payload map into URL-encoded key=value pairs joined by "&" and
 * encodes them as UTF-8. parseNetworkResponse decodes and parses the reply, and deliverResponse
 * hands the result to the success listener. Both constructors store the payload and listener
 * through init, and the second also passes a priority and retry policy to the base request.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StringJsonRequest extends Request<JSONObject>{
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Evaluates to "application/json; charset=utf-8" and is the value reported by both
     * content-type getters.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    Response.Listener mListener;
    HashMap<String, Object> mPayload;

    public StringJsonRequest(int method, String url, HashMap<String, Object> payload, Response.Listener successListener, Response.ErrorListener listener){
        super(method, url, listener);
        init(payload, successListener);
    }

    private void init(HashMap<String, Object> payload, Response.Listener successListener) {
        this.mListener = successListener;
        this.mPayload = payload;
    }

    public StringJsonRequest(int method, String url, HashMap<String, Object> payload, Priority priority, Response.Listener successListener, Response.ErrorListener listener, RetryPolicy retryPolicy){
        super(method, url, priority, listener, retryPolicy);
        init(payload, successListener);
    }

    /**
     * Decodes the bytes with the charset named in the response headers, or UTF-8 when none is
     * given, and builds the cache entry from the same headers. An unsupported charset or invalid
     * JSON comes back as a ParseError response for the error listener instead of being thrown.
     */
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response){
        try{
            return Response.success(new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET))), HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e){
            return Response.error(new ParseError(e));
        }catch (JSONException jsonException){
            return Response.error(new ParseError(jsonException));
        }
    }

    protected void deliverResponse(JSONObject response){
        if (this.mListener != null){
            // The request itself is passed as the second argument, so one listener can tell apart
            // the requests it serves.
            this.mListener.onResponse(response, this);
        }
    }

    /**
     * Both getPostBody variants delegate to the newer getters, so either one yields the same
     * content type and bytes.
     */
    public String getPostBodyContentType(){
        return getBodyContentType();
    }

    public byte[] getPostBody(){
        return getBody();
    }

    public String getBodyContentType(){
        return PROTOCOL_CONTENT_TYPE;
    }

    public byte[] getBody(){
        // Stays null when the payload map is empty, so no body is sent.
        byte[] body = null;
        String strPayloadFromKeyVal = strPayloadFromKeyVal(this.mPayload);
        if (strPayloadFromKeyVal != null){
            try{
                body = strPayloadFromKeyVal.getBytes(PROTOCOL_CHARSET);
            }catch (UnsupportedEncodingException e){
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", strPayloadFromKeyVal, PROTOCOL_CHARSET);
            }
        }
        return body;
    }

    /**
     * For example {"a":1,"b c":"x&y"} yields "a=1&b+c=x%26y", with the pairs in whatever order the
     * HashMap iterates. A null value is written as "null" through String.valueOf, and an empty map
     * returns null.
     */
    private String strPayloadFromKeyVal(HashMap<String, Object> payload){
        String strPayload = null;
        for (String key : payload.keySet()){
            if (strPayload != null){
                strPayload = strPayload + "&";
            }
            try{
                strPayload = (strPayload != null ? strPayload : "") + URLEncoder.encode(key, PROTOCOL_CHARSET) + "=" + URLEncoder.encode(String.valueOf(payload.get(key)), PROTOCOL_CHARSET);
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        return strPayload;
    }
}
