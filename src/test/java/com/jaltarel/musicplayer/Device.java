package com.jaltarel.musicplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/**
 * Test helper standing in for the device: it hands the intents that the app starts to the app's
 * real services, and gives every song path a 200 s medium for Robolectric's MediaPlayer, which
 * throws on a call that its state does not allow.
 */
class Device {

    final SongPlaying app = (SongPlaying) RuntimeEnvironment.getApplication();
    final ServiceController<PlaySongService> player =
            Robolectric.buildService(PlaySongService.class).create();
    final ServiceController<NotificationService> notifications =
            Robolectric.buildService(NotificationService.class).create();

    Device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // A call that the player's state does not allow throws, as on a device.
        shadowOf(player.get().mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
    }

    /** Songs "A", "B", ... with album "Album A", path "/music/A.mp3" and 3.5 minutes each. */
    ArrayList<Song> songs(String... titles) {
        ArrayList<Song> songs = new ArrayList<>();
        for (String title : titles) {
            Song song = new Song();
            song.setTitle(title);
            song.setAlbum("Album " + title);
            song.setAlbumId(1L);
            song.setPath("/music/" + title + ".mp3");
            song.setDuration(210000);
            song.setTime(210000 / 60000f);
            songs.add(song);
        }
        app.setSongs(songs);
        return songs;
    }

    /** Delivers every service intent started so far, as Android would, and runs the main looper. */
    void deliver() {
        shadowOf(getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(PlaySongService.class.getName())) {
                player.withIntent(intent).startCommand(0, 0);
            } else {
                notifications.withIntent(intent).startCommand(0, 0);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The path the player plays now. */
    String playing() {
        return shadowOf(player.get().mMediaPlayer).getSourceUri().toString();
    }

    /** The title that the foreground notification shows. */
    String notificationTitle() {
        Notification notification = shadowOf(notifications.get()).getLastForegroundNotification();
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.NotificationSmallTitle)).getText().toString();
    }

    boolean isPlaying() {
        return player.get().mMediaPlayer.isPlaying();
    }
}
