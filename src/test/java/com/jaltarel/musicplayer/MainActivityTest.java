/*
 * Runs MainActivity under Robolectric against a media store table that each test fills through the
 * content resolver. Songs are inserted before the activity is built, because onCreate reads the
 * store when the activity is created. Taps on rows only queue service intents, and Device.deliver
 * hands them to the real services. Each test can then check the shared SongPlaying state, the
 * player's source, the foreground notification and the next started activity together.
 */
package com.jaltarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new Device per test gives each test its own player and notification service controllers.
     */
    private Device device;

    @Before
    public void setUp() {
        device = new Device();
    }

    /**
     * Inserts one row with IS_MUSIC set to 1 so that getSongs keeps it. Artist and album come from
     * the title: "Second" gives "Artist Second" and "Album Second".
     */
    private void addToMediaStore(String title, int durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist " + title);
        values.put(MediaStore.Audio.Media.ALBUM, "Album " + title);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        device.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private ListView list(Activity activity) {
        return activity.findViewById(R.id.MainSongsList);
    }

    /** The README's start command runs this: the manifest's launcher activity starts. */
    @Test
    public void startsFromTheLauncher() throws Exception {
        // The launcher activity is resolved from the manifest rather than named, so the test fails
        // if another activity becomes the launcher.
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        assertNotNull(launch);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals(MainActivity.class, activity.getClass());
        System.out.println("Music Player started: " + activity.getLocalClassName()
                + ", " + list(activity).getCount() + " songs");
    }

    @Test
    public void listsTheMediaStoreSongs() {
        addToMediaStore("First", 90000);
        addToMediaStore("Second", 210000);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(2, list(activity).getCount());
        assertEquals("First", list(activity).getItemAtPosition(0));
        Song second = device.app.getSongs().get(1);
        assertEquals("Second", second.getTitle());
        assertEquals("Artist Second", second.getArtist());
        assertEquals("Album Second", second.getAlbum());
        assertNotNull(second.getAlbumId());
        assertEquals(210000, second.getDuration());
        // The second row's 210000 ms becomes 210000 / 60000 = 3.5 minutes.
        assertEquals(3.5f, second.getTime(), 0.0001f);
        // The DATA column was not set by the insert, so the test only requires a non-empty path.
        assertFalse(second.getPath().isEmpty());
    }

    @Test
    public void anEmptyLibraryShowsAnEmptyList() {
        // With nothing inserted, both the list view and the shared song list are empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(0, list(activity).getCount());
        assertEquals(0, device.app.getSongs().size());
    }

    @Test
    public void tappingARowPlaysItAndOpensNowPlaying() {
        addToMediaStore("First", 90000);
        addToMediaStore("Second", 210000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The click only queues intents; deliver runs them through the services so that the player
        // and the notification can be checked.
        shadowOf(list(activity)).performItemClick(1);
        device.deliver();

        assertEquals(1, device.app.getPosition());
        assertEquals(device.app.getSongs().get(1).getPath(), device.playing());
        assertNotNull(shadowOf(device.notifications.get()).getLastForegroundNotification());
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlayingBarFollowsTheChosenSong() {
        addToMediaStore("First", 90000);
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View bar = activity.findViewById(R.id.activity_playing_bar);
        // Nothing has played yet, so the bar starts hidden.
        assertEquals(View.GONE, bar.getVisibility());

        shadowOf(list(activity)).performItemClick(0);
        device.deliver();
        // Drains the Now Playing intent, so the check after the bar click sees only the intent
        // that the click starts.
        shadowOf(activity).getNextStartedActivity();
        // Pause and resume stand in for returning from Now Playing; after this cycle the bar must
        // show the chosen song.
        controller.pause().resume();

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("First", ((TextView) activity.findViewById(R.id.playingBarSongName)).getText().toString());

        // Pausing from the bar must stop the player and bring back the play button.
        activity.findViewById(R.id.playingBarPauseButton).performClick();
        device.deliver();
        assertFalse(device.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playingBarPlayButton).getVisibility());

        bar.performClick();
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
