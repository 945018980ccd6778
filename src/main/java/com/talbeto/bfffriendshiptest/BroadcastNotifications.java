/*
 * Posts a notification that travels prebuilt inside the broadcast intent, under the id sent with
 * it. GMessaging.scheduleNotification packs both extras into an alarm's broadcast, and
 * GMessaging.cancelNotification finds that broadcast again by id.
 */
package com.talbeto.bfffriendshiptest;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastNotifications extends BroadcastReceiver {

    public static String notificationIdExtra = "notification_id";
    public static String notificationExtra = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("com.talbeto.bff.not", "FCM alarm BEEEEP");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        // An intent without the id extra posts under id 0.
        int id = intent.getIntExtra(notificationIdExtra, 0);
        notificationManager.notify(id, notification);
        Log.d("com.talbeto.bff.not", "FCM alarm notifica per " + id);
    }
}
