/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, made from the message's extras Bundle as
 * FCM delivers it: notification fields under "gcm.n.title", "gcm.n.body", "gcm.n.body_loc_key" and
 * "gcm.n.icon"; every key not starting with "google." or "gcm." (and not "from", "message_type",
 * "collapse_key") is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, value);
            }
        }
        return data;
    }

    /**
     * Null for a data-only message (no "gcm.n." key).
     */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String bodyLocalizationKey;
        private final String icon;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            bodyLocalizationKey = bundle.getString("gcm.n.body_loc_key");
            icon = bundle.getString("gcm.n.icon");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getBodyLocalizationKey() {
            return bodyLocalizationKey;
        }

        public String getIcon() {
            return icon;
        }
    }
}
