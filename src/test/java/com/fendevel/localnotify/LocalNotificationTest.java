/*
 * Checks LocalNotification against Robolectric's alarm and notification shadows. Each test starts
 * from a fresh player activity and a fresh Init. Scheduling is checked by reading each recorded
 * alarm's trigger time, repeat interval, request code and the extras saved in its PendingIntent.
 * Posting is checked by sending those PendingIntents and idling the main looper. The cancel tests
 * compare the recorded alarms or posted notifications before and after each call.
 */
package com.fendevel.localnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    private Activity player;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp()
    {
        player = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        alarms = (AlarmManager) player.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // Init runs after the activity exists, because creating the activity is what sets
        // UnityPlayer.currentActivity.
        LocalNotification.Init();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled()
    {
        // This is the live view of pending alarms, so cancelling an alarm or replacing one under
        // the same key changes its size.
        return shadowOf(alarms).getScheduledAlarms();
    }

    private void fireAll() throws Exception
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled())
        {
            alarm.operation.send();
        }
        // Sending only queues the broadcast; without this idle, nothing would be posted before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent saved(PendingIntent pendingIntent)
    {
        // This reads the Intent wrapped in the PendingIntent, so its extras can be checked without
        // firing the alarm.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void bySecondsSchedulesAnAlarmThatPostsTheNotification() throws Exception
    {
        long before = System.currentTimeMillis();
        LocalNotification.sendNotification("ticker", "title", "message", 60, 7);
        long after = System.currentTimeMillis();

        assertEquals(1, scheduled().size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled().get(0);
        // The trigger is bracketed because the call reads the clock between before and after: with
        // before=1000 and after=1003, the trigger must lie within 61000..61003.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
        // An interval of 0 means a one-shot alarm.
        assertEquals(0, alarm.getIntervalMs());
        Intent intent = saved(alarm.operation);
        assertEquals("ticker", intent.getStringExtra("TICKERTEXT"));
        assertEquals("title", intent.getStringExtra("TITLE"));
        assertEquals("message", intent.getStringExtra("MESSAGE"));
        assertEquals(7, intent.getIntExtra("PRIMARY_KEY", -1));

        fireAll();
        // The posted notification's id is the PRIMARY_KEY given, 7.
        Notification posted = shadowOf(notifications).getNotification(7);
        assertNotNull(posted);
        assertEquals("title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("message", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ic_fendevel_notify_silhouette", player.getResources().getResourceEntryName(posted.icon));
        assertEquals(UnityPlayerNativeActivity.class.getName(), saved(posted.contentIntent).getComponent().getClassName());
    }

    @Test
    public void byTicksConvertsToEpochAndRepeatsDailyOnlyWhenAsked()
    {
        // (638712864000000000 − 621355968000000000) / 10000 = 1735689600000 ms since the epoch,
        // which is the trigger time asserted below for both alarms.
        LocalNotification.sendNotification("t", "daily", "m", 638712864000000000L, true, 1);
        LocalNotification.sendNotification("t", "once", "m", 638712864000000000L, false, 2);

        assertEquals(2, scheduled().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled())
        {
            assertEquals(1735689600000L, alarm.getTriggerAtMs());
            // The request code equals the key, so key 1 identifies the daily alarm.
            boolean daily = shadowOf(alarm.operation).getRequestCode() == 1;
            // A daily alarm repeats every AlarmManager.INTERVAL_DAY (86400000 ms); the other has
            // interval 0.
            assertEquals(daily ? AlarmManager.INTERVAL_DAY : 0, alarm.getIntervalMs());
        }
    }

    @Test
    public void byDateMakesAKeyForMinusOneAndReplacesTheSameKey()
    {
        // A key of -1 makes the plug-in pick one within 0..99999 and use it as both the
        // PRIMARY_KEY extra and the request code.
        LocalNotification.sendNotification("t", "generated", "m", new Date(2000000000000L), false, -1);
        PendingIntent generated = scheduled().get(0).operation;
        int key = saved(generated).getIntExtra("PRIMARY_KEY", -1);
        assertEquals(key, shadowOf(generated).getRequestCode());
        assertTrue(key >= 0 && key <= 99999);
        // The generated alarm is removed so that the size checks below count only the key-5
        // alarms.
        alarms.cancel(generated);

        LocalNotification.sendNotification("t", "first", "m", new Date(2000000000000L), false, 5);
        // Reusing key 5 replaces the first alarm: one remains, with the later trigger and the
        // title "second".
        LocalNotification.sendNotification("t", "second", "m", new Date(2000000060000L), false, 5);
        assertEquals(1, scheduled().size());
        assertEquals(2000000060000L, scheduled().get(0).getTriggerAtMs());
        assertEquals("second", saved(scheduled().get(0).operation).getStringExtra("TITLE"));
    }

    @Test
    public void cancelNotificationRemovesOnlyThatKeysAlarm()
    {
        LocalNotification.sendNotification("t", "a", "m", 60, 1);
        LocalNotification.sendNotification("t", "b", "m", 60, 2);

        LocalNotification.cancelNotification(1);
        assertEquals(1, scheduled().size());
        assertEquals(2, shadowOf(scheduled().get(0).operation).getRequestCode());

        // Cancelling key 3, which was never scheduled, leaves the list unchanged.
        LocalNotification.cancelNotification(3);
        assertEquals(1, scheduled().size());
    }

    @Test
    public void cancelNotifiedRemovesThatNotificationAndCancelNotifiedAllTheRest() throws Exception
    {
        // A delay of 0 makes each alarm due at once, so fireAll posts all three.
        LocalNotification.sendNotification("t", "a", "m", 0, 1);
        LocalNotification.sendNotification("t", "b", "m", 0, 2);
        LocalNotification.sendNotification("t", "c", "m", 0, 3);
        fireAll();
        assertEquals(3, shadowOf(notifications).size());

        LocalNotification.cancelNotified(2);
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(null, shadowOf(notifications).getNotification(2));

        LocalNotification.cancelNotifiedAll();
        assertEquals(0, shadowOf(notifications).size());
    }
}
