// Stand-in for AppLovin's com.applovin.sdk.AppLovinPostbackService: calls a tracking URL (GET) on a
// background thread and tells the listener, if any, how it went.
package com.applovin.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppLovinPostbackService {
    AppLovinPostbackService() {
    }

    public void dispatchPostbackAsync(String url, AppLovinPostbackListener listener) {
        new Thread(() -> {
            int status;
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                status = connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                status = -1;
            }
            if (listener == null) {
                return;
            }
            if (status >= 200 && status < 300) {
                listener.onPostbackSuccess(url);
            } else {
                listener.onPostbackFailure(url, status);
            }
        }, "AppLovinPostback").start();
    }
}
