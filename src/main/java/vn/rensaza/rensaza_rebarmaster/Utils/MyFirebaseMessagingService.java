/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * Activity_Main. onMessageReceived skips data-only messages and collects the notification's
 * fields, plus an optional numeric id from the data map, into a NotificationPayload.
 * showNotification then builds and posts the notification from that payload, URL-decoding the
 * title and body first. New registration tokens are only logged.
 */
package vn.rensaza.rensaza_rebarmaster.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import app.model.NotificationPayload;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private void showNotification(NotificationPayload payload)
    {
        Intent intent = new Intent(this, Activity_Main.class);

        // The body goes to the activity as received, still URL-encoded; only the displayed text
        // below is decoded.
        intent.putExtra("DOWES",payload.getBody());

        // If Activity_Main is already in the task, the activities above it are closed and it is
        // brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a tap opens the activity a
        // single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent, PendingIntent.FLAG_ONE_SHOT);



        NotificationCompat.Builder builder = null;
        try
        {
            builder = new NotificationCompat.Builder(this, "rebar_master");
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    // A message may come with a body and no title.
                    .setContentTitle(payload.getTitle() == null ? null : URLDecoder.decode(payload.getTitle(), "UTF-8"))
                    .setContentText(URLDecoder.decode(payload.getBody(),"UTF-8"))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            builder = null;
        }
        if(builder != null)
        {
            NotificationManager manager  = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Android 8 and later show a notification only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                manager.createNotificationChannel(new NotificationChannel("rebar_master", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // Posting with an id that is already shown replaces that notification. Every message
            // without an id uses 0, so each such message replaces the one before it.
            manager.notify(payload.getId(),builder.build());

        }
        else
        {
            Log.d("MyGcmListenerService","Notification builder bị rỗng");
        }
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        int displayId = 0;
        // A data-only message has nothing to show.
        if (remoteMessage.getNotification() == null) return;
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        // The localization key and the icon are passed as the payload's fourth and fifth
        // constructor values, in that order.
        String bodyHtml = remoteMessage.getNotification().getBodyLocalizationKey();
        String imageUrl = remoteMessage.getNotification().getIcon();


        Map<String,String> data = remoteMessage.getData();
        if(data.containsKey("id"))
        {
            Object obj = data.get("id");
            if(obj != null)
            {
                // A value that is not a decimal integer, such as "7a", makes Integer.valueOf throw
                // NumberFormatException.
                displayId = Integer.valueOf(obj.toString());
            }
        }

        showNotification(new NotificationPayload(title, displayId, body, bodyHtml, imageUrl));
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d("MyGcmListenerService", "onNewToken: my token : " + token);
    }
}
