/*
 * Runs MyNotification against Robolectric's shadow NotificationManager in a single ordered
 * scenario. createNotification posts id 1 with the station name as its text, sending its content
 * intent starts RDI2, progressUpdate(40) replaces that notification's text with "40% complete",
 * and completed() removes it. The steps share one MyNotification and must keep this order, since
 * each check reads notification 1 as the previous call left it.
 */
package app.idea.radiosunnah.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.idea.radiosunnah.activity.RDI2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationTest {

    @Test
    public void tapOpensTheStationScreenAndProgressShowsPercent() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        MyNotification notification = new MyNotification(context);

        notification.createNotification("Radio Rodja");
        Notification posted = manager.getNotification(1);
        assertEquals("Radio Rodja", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Robolectric records the activity start instead of launching it, so the intent can be
        // read back on the next line.
        posted.contentIntent.send();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(RDI2.class.getName(), opened.getComponent().getClassName());

        notification.progressUpdate(40);
        assertEquals("40% complete", manager.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.completed();
        assertTrue(manager.getAllNotifications().isEmpty());
    }
}
