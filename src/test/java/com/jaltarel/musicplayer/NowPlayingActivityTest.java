/*
 * Checks NowPlayingActivity together with the real PlaySongService and NotificationService over
 * the three songs A, B and C, each 210000 ms long. open plays a song the same way the list screen
 * does, then builds the screen and delivers the queued intents, so the player already holds that
 * song when a test starts. Clicks and seek bar changes queue service intents, and each is followed
 * by deliver. Main looper time is advanced by hand to drive the per-second position updates.
 */
package com.jaltarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    private Device device;
    /**
     * Kept as a field so a test can drive the screen's lifecycle, such as pausing it, after open.
     */
    private ActivityController<NowPlayingActivity> screen;

    @Before
    public void setUp() {
        device = new Device();
        device.songs("A", "B", "C");
    }

    /** Chooses a song the way the other screens do, plays it and opens Now Playing on it. */
    private NowPlayingActivity open(int position) {
        // Sets the position, sends the play request and sets the playing flag in the same order as
        // the list's tap handler.
        device.app.setPosition(position);
        Intent play = new Intent(device.app, PlaySongService.class);
        play.setAction(PlaySongService.ACTION_PLAY);
        play.putExtra(PlaySongService.SONG_PATH, device.app.getSongs().get(position).getPath());
        device.app.startService(play);
        device.app.setPlaying(true);
        screen = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        device.deliver();
        return screen.get();
    }

    private String text(NowPlayingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheChosenSong() {
        NowPlayingActivity activity = open(1);

        assertEquals("B", text(activity, R.id.NowPlayingSongName));
        assertEquals("Album B", text(activity, R.id.NowPlayingSongDetails));
        // 210000 ms is 3.5 minutes, shown with two decimals as "3.50".
        assertEquals("3.50", text(activity, R.id.NowPlayingSongTotalDuration));
        assertEquals(210000, ((SeekBar) activity.findViewById(R.id.NowPlayingSeekBar)).getMax());
        assertEquals("/music/B.mp3", device.playing());
        assertTrue(device.isPlaying());
    }

    @Test
    public void pauseAndPlaySwapAndControlThePlayer() {
        NowPlayingActivity activity = open(0);
        View play = activity.findViewById(R.id.NowPlayingPlayButton);
        View pause = activity.findViewById(R.id.NowPlayingPauseButton);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());

        pause.performClick();
        device.deliver();
        // Paused, not stopped: a stopped player starts the song over once it is prepared again.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(device.player.get().mMediaPlayer).getState());
        assertFalse(device.isPlaying());
        assertFalse(device.app.getPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());

        play.performClick();
        device.deliver();
        assertTrue(device.isPlaying());
        assertTrue(device.app.getPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbourAndWrap() {
        NowPlayingActivity activity = open(2);

        // Next from index 2 wraps to 0, and both the screen and the notification switch to A;
        // previous from 0 then wraps back to 2.
        activity.findViewById(R.id.NowPlayingNextButton).performClick();
        device.deliver();
        assertEquals(0, device.app.getPosition());
        assertEquals("/music/A.mp3", device.playing());
        assertEquals("A", text(activity, R.id.NowPlayingSongName));
        assertEquals("A", device.notificationTitle());

        activity.findViewById(R.id.NowPlayingPreviousButton).performClick();
        device.deliver();
        assertEquals(2, device.app.getPosition());
        assertEquals("/music/C.mp3", device.playing());
    }

    @Test
    public void draggingTheSeekBarSeeksThePlayer() {
        NowPlayingActivity activity = open(0);
        SeekBar seekBar = activity.findViewById(R.id.NowPlayingSeekBar);

        // The listener is called directly with fromUser set to true, as a drag would call it;
        // 90000 ms is 1.5 minutes into the song.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        device.deliver();

        assertEquals(90000, device.player.get().mMediaPlayer.getCurrentPosition());
    }

    @Test
    public void theEverySecondBroadcastMovesTheSeekBar() {
        NowPlayingActivity activity = open(0);
        // ACTION_SET_DURATION with 89000 moves the player to 89000 ms. The shadow player then
        // advances with looper time.
        Intent seek = new Intent(device.app, PlaySongService.class);
        seek.setAction(PlaySongService.ACTION_SET_DURATION);
        seek.putExtra(PlaySongService.SONG_DURATION, 89000);
        device.app.startService(seek);
        device.deliver();

        // One second later the player stands at 90000 ms and the service's next tick reports it.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        // 90000 ms is shown as "1.50" minutes.
        assertEquals("1.50", text(activity, R.id.NowPlayingSongCurrentDuration));
        assertEquals(90000, ((SeekBar) activity.findViewById(R.id.NowPlayingSeekBar)).getProgress());

        // Once the service is destroyed, its ticks stop with it.
        device.player.destroy();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The text still shows the last tick's value, so no update arrived after destroy.
        assertEquals("1.50", text(activity, R.id.NowPlayingSongCurrentDuration));
    }

    @Test
    public void aFinishedSongPlaysTheNextOnceAndWraps() {
        open(1);

        // From index 1, a completion moves to 2 and a second one wraps from the last index to 0;
        // each completion advances exactly one song.
        shadowOf(device.player.get().mMediaPlayer).invokeCompletionListener();
        device.deliver();
        assertEquals(2, device.app.getPosition());
        assertEquals("/music/C.mp3", device.playing());

        shadowOf(device.player.get().mMediaPlayer).invokeCompletionListener();
        device.deliver();
        assertEquals(0, device.app.getPosition());
        assertEquals("/music/A.mp3", device.playing());
    }

    @Test
    public void aSongThatEndsOutOfSightCanStillBePausedAndPlayed() {
        open(0);
        // The screen is paused so that the song ends while Now Playing is out of sight.
        screen.pause();
        shadowOf(device.player.get().mMediaPlayer).invokeCompletionListener();
        device.deliver();
        assertEquals("/music/A.mp3", device.playing());

        // Pause and ACTION_PLAY_AGAIN are both queued before a single deliver; after both run in
        // order, the player must be playing.
        device.app.startService(new Intent(device.app, PlaySongService.class).setAction(PlaySongService.ACTION_PAUSE));
        device.app.startService(new Intent(device.app, PlaySongService.class).setAction(PlaySongService.ACTION_PLAY_AGAIN));
        device.deliver();
        assertTrue(device.isPlaying());
    }

    @Test
    public void minimizeFinishesTheScreen() {
        NowPlayingActivity activity = open(0);

        activity.findViewById(R.id.NowPlayingMinimizeButton).performClick();

        assertTrue(activity.isFinishing());
    }
}
