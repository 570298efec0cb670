package com.obnomex.p4p.push;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obnomex.p4p.autodownload.AutoDownloadService;
import com.obnomex.p4p.core.App;

import java.util.Map;

import delius.klasing.android.R;
import lib.platform.core.policies.notifications.NotificationPolicy;

/**
 * What the app does with a push message the push service delivers: an auto-download push queues
 * the issues it names (AutoDownloadService.processPush); any other is shown as a notification,
 * while push messages are switched on (PushManager), whose tap opens what the app's notification
 * policy says (NotificationPolicy.createAppLaunchIntent: the activity in front with the message's
 * title, body and action).
 */
public final class PushMessageHandler {
    public static final String CHANNEL_ID = "pushMessages";

    private PushMessageHandler() {
    }

    /**
     * Handles one push message ([data]: all its fields, [action] e.g. "download?pdfDocumentIds=1001").
     * Returns the id of the notification shown, or -1 when none was.
     */
    public static int onMessageReceived(String pushId, String title, String body, String action, Uri url, Map<String, String> data) {
        App app = App.get();
        if (AutoDownloadService.processPush(action, pushId, url, body, data)) return -1;
        if (!app.getPushManager().pushesEnabledOnAppLevel()) return -1;

        NotificationManagerCompat manager = NotificationManagerCompat.from(app);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(app.getString(R.string.pushChannel)).build());
        NotificationPolicy policy = app.getNotificationPolicy();
        int id = pushId != null ? pushId.hashCode() : (int) System.currentTimeMillis();
        PendingIntent open = PendingIntent.getActivity(app, id, policy.createAppLaunchIntent(title, body, action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(policy.getNotificationIconResId())
                .setContentTitle(title != null ? title : policy.getAppName())
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(open)
                .setAutoCancel(true);
        try {
            manager.notify(id, builder.build());
        } catch (SecurityException e) {
            return -1; // notifications not permitted (Android 13+)
        }
        return id;
    }
}
