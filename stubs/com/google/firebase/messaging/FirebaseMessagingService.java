/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service whose subclass is
 * handed each incoming RemoteMessage and each new registration token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
