package com.ralrotix.networklib;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the payload (if any) as a JSON body and delivers the JSON object answer together with the
 * request, so listeners can read its identifier and ref.
 */
public class JsonObjectRequest extends Request<JSONObject>{
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";
    private final Response.Listener<JSONObject> mListener;
    private final String mBody;

    public JsonObjectRequest(int method, String url, JSONObject payload, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        super(method, url, errorListener);
        mListener = listener;
        mBody = payload == null ? null : payload.toString();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response){
        try{
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e){
            return Response.error(new ParseError(e));
        }catch (JSONException e){
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response){
        if (mListener != null){
            mListener.onResponse(response, this);
        }
    }

    @Override
    public String getBodyContentType(){
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody(){
        return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }
}
