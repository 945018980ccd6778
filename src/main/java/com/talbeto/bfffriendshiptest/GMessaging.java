/*
 * Schedules two local reminder notifications through AlarmManager and also receives Firebase Cloud
 * Messaging tokens and messages. initNotifications first checks the stored notification preference
 * and the consent value. It then requests a token, creates the channel, and starts a Remote Config
 * fetch. The fetch callback sets the two delay fields and calls scheduleAllNotifications, which
 * clears both ids and re-arms each reminder that has a positive delay. Each alarm fires
 * BroadcastNotifications, which posts the Notification built at scheduling time.
 * disableNotifications and cancelNotification undo this by looking up the same request codes.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import app.core.PrefsHelper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class GMessaging extends FirebaseMessagingService {

    /**
     * These ids serve as both the notification id and the PendingIntent request code, so
     * scheduling, posting and cancelling all match on the same number.
     */
    private int notification0Id = 500;
    private int notification1Id = 501;
    /**
     * The delays stay 0 until the Remote Config callback sets them, and a delay of 0 or less means
     * that reminder is not scheduled, so calling scheduleAllNotifications before the fetch
     * completes only cancels.
     */
    private int notification0DelaySeconds;
    private int notification1DelaySeconds;

    /**
     * Holds the most recently constructed instance, because the constructor assigns it, including
     * when the system creates the service.
     */
    private static GMessaging instance;

    public GMessaging() {
        Log.d("com.talbeto.bff.not", "FCM inizializzazione, auto: " + FirebaseMessaging.getInstance().isAutoInitEnabled());
        instance = this;
    }

    /**
     * Creates an instance lazily on first use; if construction throws, the stack trace is printed
     * and null is returned.
     */
    public static GMessaging getInstance() {
        if (instance == null) {
            try {
                instance = new GMessaging();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public void initNotifications(final Context context, int consensiPrivacy4Notifiche) {
        boolean aptoRegistrazione;
        Boolean abilitato = true;

        // se l'utente ha abilitato le notifiche e ha dato il consenso ai dati tecnici...
        abilitato = PrefsHelper.getOrSetBoolean(context, "receiveNotifications", abilitato, false, abilitato);
        // Registration needs both the stored preference to be true and the consent value to be
        // exactly 0; any other value, for example 1, skips the token, the channel and all
        // scheduling.
        aptoRegistrazione = (abilitato && (consensiPrivacy4Notifiche == 0));

        // The token request and the config fetch run independently. The channel is created
        // synchronously before the fetch starts, so it exists before the fetch callback schedules
        // anything.
        if (aptoRegistrazione) {
            // registra questo dispositivo sul server di Firebase
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A token failure is only logged. Channel creation and scheduling still go
                    // ahead because they are outside this callback.
                    if (!task.isSuccessful()) {
                        Log.e("com.talbeto.bff.not", "FCM errore in fase inizializzazione e recupero del token di registrazione", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.d("com.talbeto.bff.not", "FCM Inizializzato,  registrato con Token: " + token);
                }
            });

            // poi crea il canale
            createNotificationChannel(context);

            // poi ottieni la configurazione relativa alla schedulazione
            fetchRemoteConfig(context);


        } else {
            Log.d("com.talbeto.bff.not", "FCM non sarà inizializzato perchè non abilitato da utente notif: " + abilitato + ", consent: " + (consensiPrivacy4Notifiche == 0));
        }
    }

    private void fetchRemoteConfig(final Context context) {
        // Fetch settings: results are served from cache for at most 3600 seconds, and the server
        // wait is capped at 2 seconds.
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // Imposta il tempo minimo tra due fetch (es. 1 ora)
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)  // Intervallo minimo tra le richieste di fetch
                .setFetchTimeoutInSeconds(2) // Timeout entro cui attendere i dati dal server
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // On success the result is true when newly fetched values were activated and false
                // when the already active values were kept; either way the keys below are read.
                if (task.isSuccessful()) {
                    boolean mostra = task.getResult();
                    Log.i("com.talbeto.bff.not", "FCM parametri in remote config update: " + mostra);
                } else {
                    Log.e("com.talbeto.bff.not", "FCM config fetch in errore");
                    // Fallback when the fetch fails: id 500 fires after 60*60*24*2 = 172800
                    // seconds, and id 501 gets 0, so it is not scheduled.
                    notification0DelaySeconds = 60 * 60 * 24 * 2; // 2 giorni
                    notification1DelaySeconds = 0;
                    scheduleAllNotifications(context);
                    return;
                }

                // A key with no value reads as 0, which leaves that reminder unscheduled. For
                // example, 3 days becomes 60*60*24*3 = 259200 seconds.
                int notification0DelayInDays = (int) remoteConfig.getLong("Notification_id0_delayInDays");
                int notification1DelayInDays = (int) remoteConfig.getLong("Notification_id1_delayInDays");
                notification0DelaySeconds =  60 * 60 * 24 * notification0DelayInDays;
                notification1DelaySeconds =  60 * 60 * 24 * notification1DelayInDays;

                scheduleAllNotifications(context);
            }
        });
    }


    // Create Notification channel
    private void createNotificationChannel(final Context context) {
        // Notification channels exist only from API 26 onward. Creating a channel with an id that
        // already exists does not fail; it updates the name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("com.talbeto.bff.not", "FCM creazione canale per notifiche ALLARMATE");

            // This is the same channel id that scheduleNotification passes to the builder, so the
            // reminders are posted on this channel.
            String channelId = context.getString(R.string.default_notification_channel_id);
            String name = "Bluefinch channel";
            String description = "Channel specific actions for the game";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Removes both notifications, then schedules each one whose delay is above 0.
     */
    public void scheduleAllNotifications(Context context) {
        // cancellazione di eventuali notifiche precedenti dalla barra di notifica
        cancelNotification(context, notification0Id);
        // Cancelling first also removes reminders already showing in the notification bar, so
        // every call starts from a clean state for both ids.
        cancelNotification(context, notification1Id);
        String title = context.getString(R.string.app_name);
        // Only a strictly positive delay schedules a reminder.
        if (notification0DelaySeconds > 0)
            scheduleNotification(context, notification0DelaySeconds, notification0Id, title, context.getString(R.string.notification0_text));
        if (notification1DelaySeconds > 0)
            scheduleNotification(context, notification1DelaySeconds, notification1Id, title, context.getString(R.string.notification1_text));
    }

    public void scheduleNotification(Context context, long delaySeconds, int notificationId, String title, String text) {
        // Builds the notification now and stores it in a broadcast PendingIntent that an
        // elapsed-time alarm fires later. The title and text are therefore fixed at scheduling
        // time.
        Log.d("com.talbeto.bff.not", "FCM creazione nuova notifica ALLARMATA " + notificationId + " dopo " + delaySeconds + " secondi");

        // Dichiara l'Intento da eseguire al touch della notifica
        Intent intent = new Intent(context, SplashScreen.class);
        // CLEAR_TOP makes a tap on the notification bring SplashScreen to the top of any existing
        // task, finishing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability. FLAG_CANCEL_CURRENT replaces
        // any earlier intent with this request code, and because the code is the notification id,
        // the two reminders keep separate tap intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // canale delle notifiche dell'app
        String channelId = context.getString(R.string.default_notification_channel_id);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.baseline_stars_24)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // Dichiara l'Intento che viene richiamato dall'allarme
        Intent notificationIntent = new Intent(context, BroadcastNotifications.class);
        // The extra names are the public fields of BroadcastNotifications, which reads back
        // exactly these two keys.
        notificationIntent.putExtra(BroadcastNotifications.notificationIdExtra, notificationId);
        notificationIntent.putExtra(BroadcastNotifications.notificationExtra, notification);
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        else
            alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // elapsedRealtime counts from boot, including deep sleep. The math is in long, so 172800
        // seconds becomes now + 172800000 ms without overflow.
        long futureInMillis = SystemClock.elapsedRealtime() + delaySeconds * 1000;

        // Imposta l'allarme
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() is inexact from API 19, so the alarm may fire somewhat late. Alarms registered
        // this way are cleared by a device reboot.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, alarmIntent);
    }


    /**
     * The task result is logged only on success; a failure is silent. Pending alarms and
     * notifications already shown for both ids are cleared right away.
     */
    public void disableNotifications(final Context context) {

        // smetto di spararle dal server
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Token deletion runs asynchronously, and only its success is logged.
                if (task.isSuccessful()) {
                    Log.d("com.talbeto.bff.not", "FCM deattivato");
                }
            }
        });

        // annullo le notifiche allarmate e non ancora segnalate
        cancelNotification(context, notification0Id);
        // Both ids are cleared at once, without waiting for the token deletion to finish.
        cancelNotification(context, notification1Id);
    }


    // richiamata da Firebase al ricevimento di un messaggio server su dispositivo
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The message is only logged; neither the data payload nor the notification payload is
        // acted on.
        Log.d("com.talbeto.bff.not", "FCM ricevuto messaggio da: " + remoteMessage.getFrom());

        // Check if the message contains data
        if (remoteMessage.getData().size() > 0) {
            Log.d("com.talbeto.bff.not", "FCM messaggio con data payload: " + remoteMessage.getData());
            remoteMessage.getData();
        }

        // Check if the message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // While the app is in the background, notification-only messages are shown by the
            // system and do not reach this method.
            String msgNotifica = remoteMessage.getNotification().getBody();
            Log.d("com.talbeto.bff.not", "Messaggio con Notification payload: " + msgNotifica);
        }
    }

    // richiamata quando viene generato un nuovo token di registrazione
    @Override
    public void onNewToken(String token) {
        // The new token is only logged.
        Log.d("com.talbeto.bff.not", "FCM generato nuovo token per questo dispositivo: " + token);
    }

    /**
     * Cancels the alarm scheduled for this id, if any, and a notification already posted with it.
     */
    public void cancelNotification(Context context, int notificationId) {
        // Cancels the alarm for this id, if one is pending, and removes any notification already
        // posted with this id.
        Log.d("com.talbeto.bff.not", "FCM cancellazione notifica ALLARMATA " + notificationId);
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, and never creates
        // one. The match uses component and request code, so the extras set at scheduling time do
        // not matter.
        PendingIntent alarm = PendingIntent.getBroadcast(context, notificationId, new Intent(context, BroadcastNotifications.class),
                PendingIntent.FLAG_NO_CREATE | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        // null means no alarm is pending for this id; the posted notification is still removed
        // below.
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
            // Cancelling the PendingIntent itself means a later lookup with NO_CREATE returns
            // null.
            alarm.cancel();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Does nothing if no notification with this id is showing.
        notificationManager.cancel(notificationId);
    }

}
