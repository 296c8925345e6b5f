// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a message
// as FCM hands it to the app, kept in the extras Bundle of the delivering intent.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    // The action FCM starts the app's messaging service with (its manifest intent filter).
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String KEY_FROM = "from";
    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";
    private static final String KEY_SOUND = "gcm.notification.sound";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    /** The data payload: every string extra that is not FCM's own (from, google.*, gcm.*). */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !KEY_FROM.equals(key)
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Null unless the message carries a notification payload. */
    public Notification getNotification() {
        if (bundle.containsKey(KEY_TITLE) || bundle.containsKey(KEY_BODY) || bundle.containsKey(KEY_SOUND)) {
            return new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY), bundle.getString(KEY_SOUND));
        }
        return null;
    }

    /** The intent FCM would deliver this message with; set the service class on it to start it. */
    public Intent toIntent() {
        return new Intent(ACTION_MESSAGING_EVENT).putExtras(bundle);
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String sound;

        Notification(String title, String body, String sound) {
            this.title = title;
            this.body = body;
            this.sound = sound;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }

    /** Builds a received message (sender, data, optional notification) for a run or test. */
    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String from) {
            bundle.putString(KEY_FROM, from);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder setNotification(String title, String body, String sound) {
            bundle.putString(KEY_TITLE, title);
            bundle.putString(KEY_BODY, body);
            bundle.putString(KEY_SOUND, sound);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
