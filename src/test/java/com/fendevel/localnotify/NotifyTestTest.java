/*
 * Checks that NotifyTest.sendNotification posts its fixed notification straight away, with no
 * alarm and no looper idle. The activity is built first so that UnityPlayer.currentActivity is set
 * before Init.
 */
package com.fendevel.localnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyTestTest
{
    @Test
    public void sendNotificationPostsTheFixedNotificationAtOnce()
    {
        Activity player = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        NotifyTest.Init();
        NotifyTest.sendNotification();

        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // Exactly one notification is posted, so whichever one is first is the one under test.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("ContentTitle", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("ContentText", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Besides the fixed title and text, the plug-in also sets a large icon.
        assertNotNull(posted.getLargeIcon());
    }
}
