// Stand-in for Firebase's RemoteMessage: a push message with its data payload. Messages made here
// carry data only, so getNotification() gives null.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    /** The display part of a push message. */
    public static class Notification {
    }

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }
}
