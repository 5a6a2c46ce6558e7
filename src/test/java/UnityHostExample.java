/*
 * Drives the plug-ins the way a Unity game would and prints what they post and start, inside a
 * Robolectric activity instead of on a device. A player activity is built first. LocalNotification
 * then schedules two alarms, which are fired by hand. NotifyTest posts one notification at once.
 * Each of the three MainActivity calls starts an activity whose intent is read back from the
 * shadow.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendevel.localnotify.LocalNotification;
import com.fendevel.localnotify.NotifyTest;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import tw.com.fendevel.p1paymentsdk.MainActivity;

/**
 * Does the part of a Unity game that calls the plug-ins, and prints what they post and start.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run() throws Exception
    {
        // setup() runs onCreate, which stores the activity in UnityPlayer.currentActivity; the
        // plug-in calls below are given no Context of their own.
        Activity player = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) player.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);

        LocalNotification.Init();
        LocalNotification.sendNotification("Ticker 1", "Stamina", "Your stamina is full.", 60, 101);
        LocalNotification.sendNotification("Ticker 2", "Daily bonus", "Your daily bonus is ready.",
                (System.currentTimeMillis() + 3600 * 1000L) * 10000 + 621355968000000000L, true, 102);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
        {
            System.out.println("alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + " goes off");
            // The shadow alarm manager only records alarms, so each PendingIntent is sent by hand;
            // idling the main looper then lets the delivery run and post the notification.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        print(notifications);

        NotifyTest.Init();
        NotifyTest.sendNotification();
        System.out.println("after NotifyTest.sendNotification():");
        // Nothing was cancelled in between, so this lists the alarm notifications again along with
        // the new one.
        print(notifications);

        MainActivity.WasabiiPayment(player, "user-1", "game-1");
        print(shadowOf(player).getNextStartedActivity());
        MainActivity.OpenGooglePlay(player, "com.example.game");
        print(shadowOf(player).getNextStartedActivity());
        MainActivity.OpenWebBrowser(player, "example.com/news");
        print(shadowOf(player).getNextStartedActivity());
    }

    private static void print(Intent started)
    {
        // An explicit intent prints its component class and any other prints its action; a data
        // URI is printed when present, otherwise the extras, such as UserID and GameType for
        // billing.
        System.out.println("started " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction())
                + " " + (started.getData() != null ? started.getData() : started.getExtras()));
    }

    private static void print(NotificationManager notifications)
    {
        for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications())
        {
            Notification notification = posted.getNotification();
            System.out.println("notification " + posted.getId() + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
