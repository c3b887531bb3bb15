/*
 * Drives NotificationService with action intents over the three songs A, B and C. Each test checks
 * the shared position, the player's source, and the notification's title and tap target. Each
 * press starts the service and then delivers, so any play request the notification service makes
 * also reaches the player before the assertions run.
 */
package com.jaltarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Device device;

    @Before
    public void setUp() {
        device = new Device();
        device.songs("A", "B", "C");
    }

    private void press(String action) {
        device.app.startService(new Intent(device.app, NotificationService.class).setAction(action));
        device.deliver();
    }

    @Test
    public void nextAndPreviousPlayTheNeighbourAndWrap() {
        // From the last index 2, next wraps to 0; previous from 0 wraps back to 2.
        device.app.setPosition(2);

        press(NotificationService.ACTION_NEXT);
        assertEquals(0, device.app.getPosition());
        assertEquals("/music/A.mp3", device.playing());

        press(NotificationService.ACTION_PREVIOUS);
        assertEquals(2, device.app.getPosition());
        assertEquals("/music/C.mp3", device.playing());
    }

    @Test
    public void theNotificationShowsTheSongAndOpensTheList() {
        device.app.setPosition(0);

        press(NotificationService.SHOW_NOTIFICATION);
        assertEquals("A", device.notificationTitle());

        press(NotificationService.ACTION_NEXT);
        assertEquals("B", device.notificationTitle());

        // Tapping the notification must open the song list.
        PendingIntent open = shadowOf(device.notifications.get()).getLastForegroundNotification().contentIntent;
        assertTrue(shadowOf(open).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aStickyRestartWithNoIntentShowsNothing() {
        // A sticky restart delivers a null intent; the service must return START_STICKY and post
        // no notification.
        assertEquals(Service.START_STICKY, device.notifications.get().onStartCommand(null, 0, 1));
        assertNull(shadowOf(device.notifications.get()).getLastForegroundNotification());
    }
}
