// Stand-in for Firebase's FirebaseMessagingService: a plain Service whose message and token callbacks
// the app overrides. Google's push server is not rebuilt, so only a caller (e.g. a test) delivers a
// RemoteMessage or a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
