/*
 * Robolectric tests for reminder notifications, remote settings and messaging logs. Calling
 * updateAdsConsent with code 0 creates the notification channel and schedules reminder alarms at
 * delays taken from remote settings; code 1 removes alarms and posted notifications. fire sends an
 * alarm's pending broadcast and idles, so that the receiver posts the reminder, as the real alarm
 * manager would. Trigger times are measured against elapsedRealtime read before the call, and
 * behaviour is also checked through messages logged under one tag.
 */
package com.talbeto.bfffriendshiptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import app.core.RemoteConfigManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires a scheduled alarm the way the alarm manager does: its broadcast reaches the receiver. */
    private void fire(ScheduledAlarm alarm) {
        try {
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent fails the test outright rather than being silently
            // skipped.
            throw new AssertionError(e);
        }
        // The receiver's work is posted to the main looper, so it only runs after idling.
        idle();
    }

    @Test
    public void consentOnSchedulesBothReminderAlarmsAtRemoteDelays() {
        // The test clock does not move while idling, so the trigger time minus this value equals
        // the configured delay exactly; for example, 2 days gives 172,800,000.
        long now = SystemClock.elapsedRealtime();
        app.updateAdsConsent(0, true);
        idle();
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // remote_dafault.xml: Notification_id0_delayInDays 2, Notification_id1_delayInDays 7
        long[] at = {scheduled.get(0).getTriggerAtMs() - now, scheduled.get(1).getTriggerAtMs() - now};
        // Sorted because the test does not depend on the order of the scheduled alarms.
        java.util.Arrays.sort(at);
        assertEquals(2 * DAY_MS, at[0]);
        assertEquals(7 * DAY_MS, at[1]);
        assertTrue(ShadowLog.getLogsForTag("com.talbeto.bff.not").stream()
                .anyMatch(l -> l.msg.startsWith("FCM errore") && l.throwable != null));
    }

    @Test
    public void failedFetchSchedulesOnlyTheFirstReminderAfterTwoDays() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network the remote fetch fails, and then only the first reminder is scheduled,
        // still 2 days out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        long now = SystemClock.elapsedRealtime();
        app.updateAdsConsent(0, true);
        idle();
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(2 * DAY_MS, scheduled.get(0).getTriggerAtMs() - now);
    }

    @Test
    public void alarmPostsReminderThatOpensSplash() {
        // 10007 is the id that the posted notification is looked up by once the alarm fires.
        GMessaging.getInstance().scheduleNotification(app, 120, 10007, "Gift", "Buy it");
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        fire(alarm);
        Notification posted = shadowOf(notifications).getNotification(10007);
        assertEquals("Gift", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Buy it", posted.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is what a tap would send; it has to target SplashScreen.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void consentOffRemovesRemindersAndPostedNotifications() {
        app.updateAdsConsent(0, true);
        idle();
        // Firing the first scheduled alarm leaves one posted notification, so the withdrawal below
        // has something to remove.
        fire(shadowOf(alarms).getScheduledAlarms().get(0));
        assertEquals(1, notifications.getActiveNotifications().length);
        // Code 1 withdraws consent; both the alarm list and the active notifications have to end
        // up empty.
        app.updateAdsConsent(1, true);
        idle();
        assertEquals(Collections.emptyList(), shadowOf(alarms).getScheduledAlarms());
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(ShadowLog.getLogsForTag("com.talbeto.bff.not").stream().anyMatch(l -> l.msg.equals("FCM deattivato")));
    }

    @Test
    public void remoteSettingsServeDefaultsXmlAndSurviveFailedFetch() {
        // Lets the settings work queued at application start finish before the values are read.
        idle();
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        assertEquals(100, config.getInterstitialFrequency());
        assertEquals(5, config.getMaxSuggestions());
        assertEquals("DUMMY_PASSWORD", config.getDummyPassword());
        assertEquals(1, config.getNotifyBeforeActivity());
        assertEquals(3, config.getNotifyBeforeGift());
        assertEquals(0, config.getStarterAdShows());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The refresh runs offline, and the values served before it must stay unchanged
        // afterwards.
        config.refresh();
        idle();
        assertEquals(5, config.getMaxSuggestions());
        assertEquals("DUMMY_PASSWORD", config.getDummyPassword());
    }

    @Test
    public void deliveredMessageAndNewTokenAreLogged() {
        // The service goes through its lifecycle first, then its callbacks are invoked directly
        // instead of through message delivery.
        GMessaging service = Robolectric.setupService(GMessaging.class);
        service.onMessageReceived(new RemoteMessage("sender-1", Collections.singletonMap("k", "v"), "Hello"));
        service.onNewToken("token-1");
        List<String> logs = new java.util.ArrayList<>();
        // Only the message text of each log entry is kept, for exact string matching.
        ShadowLog.getLogsForTag("com.talbeto.bff.not").forEach(l -> logs.add(l.msg));
        assertTrue(logs.contains("FCM ricevuto messaggio da: sender-1"));
        assertTrue(logs.contains("Messaggio con Notification payload: Hello"));
        assertTrue(logs.contains("FCM generato nuovo token per questo dispositivo: token-1"));
    }
}
