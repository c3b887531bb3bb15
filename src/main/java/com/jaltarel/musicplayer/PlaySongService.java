/*
 * Owns the app's single MediaPlayer and carries out commands sent as started-service intents. PLAY
 * loads a path and starts once prepared; PAUSE and PLAY_AGAIN pause and resume. SET_DURATION
 * seeks, and GET_DURATION starts a once-a-second "MY_ACTION" broadcast of the current position.
 * When a song ends, onCompletion sends the same broadcast intent with FINISHED set, which
 * NowPlayingActivity uses to move to the next song. The player is created in onCreate and released
 * in onDestroy.
 */
package com.jaltarel.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

public class PlaySongService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener{


    MediaPlayer mMediaPlayer = null;
    public static final String ACTION_PLAY_AGAIN = "com.jaltarel.musicplayer.PLAY_AGAIN";
    public static final String ACTION_PLAY = "com.jaltarel.musicplayer.PLAY";
    public static final String ACTION_PAUSE = "com.jaltarel.musicplayer.PAUSE";
    public static final String ACTION_SET_DURATION = "com.jaltarel.musicplayer.SET_DURATION";
    public static final String ACTION_GET_DURATION = "com.jaltarel.musicplayer.GET_DURATION";
    public static final String SONG_PATH = "song_path";
    public static final String SONG_DURATION = "song_duration";

    /**
     * Created while the service is constructed, so it posts sendTime to that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Created only by GET_DURATION and reused by sendTime and onCompletion, so GET_DURATION must
     * arrive before a song completes, or this is still null there.
     */
    Intent broadcastIntent;
    private IBinder mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Because onStartCommand returns START_NOT_STICKY, the system does not restart this
        // service with a null intent. The action must still be non-null.
        if (intent.getAction().equals(ACTION_PLAY)) {

            Uri contentUri = Uri.parse(intent.getStringExtra(SONG_PATH));

            try {
                // reset returns the player to the idle state whatever it was doing, which
                // setDataSource requires.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(getApplicationContext(), contentUri);
                mMediaPlayer.setOnPreparedListener(this);
                // Prepares without blocking the main thread; playback begins in onPrepared. If
                // anything above throws, the trace is printed and the player stays reset, with
                // nothing playing.
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }



        } else if (intent.getAction().equals(ACTION_PAUSE)) {

            // pause() keeps the position, so ACTION_PLAY_AGAIN resumes where the song was paused.
            mMediaPlayer.pause();

        } else if (intent.getAction().equals(ACTION_PLAY_AGAIN)) {
            mMediaPlayer.start();
        } else if (intent.getAction().equals(ACTION_GET_DURATION)) {
            broadcastIntent = new Intent("MY_ACTION");
            // Removing first keeps a repeated GET_DURATION from running two broadcast loops at
            // once.
            handler.removeCallbacks(sendTime);
            handler.postDelayed(sendTime, 0);

        } else if (intent.getAction().equals(ACTION_SET_DURATION)) {

            // Milliseconds, as seekTo expects; a missing extra seeks to the start.
            int duration = intent.getIntExtra(SONG_DURATION, 0);
            mMediaPlayer.seekTo(duration);

        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendTime);
        mMediaPlayer.stop();
        mMediaPlayer.release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Sets FINISHED on the shared intent, which still holds the last DURATION; the next
        // sendTime run sets FINISHED back to false.
        broadcastIntent.putExtra("FINISHED",true);
        sendBroadcast(broadcastIntent);
    }

    private Runnable sendTime = new Runnable() {
        public void run() {

            broadcastIntent.putExtra("DURATION",mMediaPlayer.getCurrentPosition());
            broadcastIntent.putExtra("FINISHED",false);
            sendBroadcast(broadcastIntent);
            // Reschedules itself every 1000 ms until removeCallbacks is called, at the latest in
            // onDestroy.
            handler.postDelayed(this, 1000);
        }
    };

}
