// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: topic
// subscriptions are remembered (per installed application) instead of sent to FCM.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Application app;
    private final List<String> subscribedTopics = new ArrayList<>();

    private FirebaseMessaging(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }

    /** Every subscribeToTopic call in order (a run or test reads it). */
    public synchronized List<String> getSubscribedTopics() {
        return new ArrayList<>(subscribedTopics);
    }
}
