/*
 * Full-screen player for the song at the shared position, with a seek bar, elapsed and total time,
 * album art, and previous, play, pause and next buttons. Each button sends an action to
 * PlaySongService and updates the playing flag in the SongPlaying application object. onCreate
 * asks PlaySongService to start its once-a-second progress broadcast. While the screen is resumed,
 * a receiver moves the seek bar and advances to the next song when a broadcast carries FINISHED.
 * Changing songs also tells NotificationService to redraw its notification, then reloads the
 * displayed song data.
 */
package com.jaltarel.musicplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NowPlayingActivity extends Activity {

    Context context;
    ImageButton NowPlayingMinimizeButton;
    ImageView NowPlayingAlbumArt;
    SeekBar NowPlayingSeekBar;
    TextView NowPlayingSongName;
    TextView NowPlayingSongDetails;

    TextView NowPlayingSongCurrentDuration;
    TextView NowPlayingSongTotalDuration;

    ImageButton NowPlayingPreviousButton;
    ImageButton NowPlayingPlayButton;
    ImageButton NowPlayingPauseButton;
    ImageButton NowPlayingNextButton;

    /**
     * Snapshot of the application's list and position, taken by setSongDatas and used as the
     * starting point by playSong.
     */
    ArrayList<Song> SongslistArray;
    private int playingSongPosition;

    /**
     * Last FINISHED value received; true only for the broadcast sent when the player completes a
     * song.
     */
    Boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        context = this;

        // init must run first, because setSongDatas writes into the views that init looks up.
        init();
        setSongDatas();

        // Starts the periodic "MY_ACTION" progress broadcasts that myReceiver consumes; repeating
        // this on each onCreate does not stack loops, because the service removes any pending
        // callback first.
        Intent songIntent = new Intent( context , PlaySongService.class);
        songIntent.setAction(PlaySongService.ACTION_GET_DURATION);

        context.startService(songIntent);
    }

    public void init() {

        NowPlayingMinimizeButton = findViewById(R.id.NowPlayingMinimizeButton);
        NowPlayingAlbumArt = findViewById(R.id.NowPlayingAlbumArt);
        NowPlayingSeekBar = findViewById(R.id.NowPlayingSeekBar);
        NowPlayingSongName = findViewById(R.id.NowPlayingSongName);
        NowPlayingSongName.setSelected(true);
        NowPlayingSongName.setSingleLine(true);
        NowPlayingSongDetails = findViewById(R.id.NowPlayingSongDetails);
        NowPlayingSongCurrentDuration = findViewById(R.id.NowPlayingSongCurrentDuration);
        NowPlayingSongTotalDuration = findViewById(R.id.NowPlayingSongTotalDuration);
        NowPlayingPreviousButton = findViewById(R.id.NowPlayingPreviousButton);
        NowPlayingPlayButton = findViewById(R.id.NowPlayingPlayButton);
        NowPlayingPauseButton = findViewById(R.id.NowPlayingPauseButton);
        NowPlayingNextButton = findViewById(R.id.NowPlayingNextButton);

        NowPlayingMinimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only closes this screen; playback keeps running in PlaySongService.
                finish();
            }
        });

        NowPlayingPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playSong(-1);
            }
        });

        NowPlayingPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // PLAY_AGAIN resumes the prepared player where it was paused instead of reloading
                // the song.
                Intent songIntent = new Intent( context , PlaySongService.class);
                songIntent.setAction(PlaySongService.ACTION_PLAY_AGAIN);

                context.startService(songIntent);

                // swapPlayPause decides from the current visibility, so this relies on the play
                // button being the one shown when it was pressed.
                swapPlayPause();

                ((SongPlaying) getApplication()).setPlaying(true);
            }
        });
        NowPlayingPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent songIntent = new Intent( context , PlaySongService.class);
                songIntent.setAction(PlaySongService.ACTION_PAUSE);

                context.startService(songIntent);

                swapPlayPause();

                ((SongPlaying) getApplication()).setPlaying(false);
            }
        });
        NowPlayingNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playSong(1);

            }
        });

        // Progress values are the player's millisecond positions, as broadcast by PlaySongService,
        // so i is passed straight to seekTo.
        NowPlayingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                // The receiver also calls setProgress every second; checking fromUser stops those
                // updates from being sent back as seeks.
                if (fromUser) {

                    Intent songIntent = new Intent( context , PlaySongService.class);
                    songIntent.setAction(PlaySongService.ACTION_SET_DURATION);
                    songIntent.putExtra(PlaySongService.SONG_DURATION, i);

                    context.startService(songIntent);

                    ((SongPlaying) getApplication()).setPlaying(true);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Brings the buttons in line with the shared flag: swaps only when the wrong one is
        // showing, so the pause button is visible while playing and the play button otherwise.
        if (((SongPlaying) this.getApplication()).getPlaying()) {

            if (NowPlayingPlayButton.getVisibility() == View.VISIBLE) {
                swapPlayPause();
            }
        } else {
            if (NowPlayingPauseButton.getVisibility() == View.VISIBLE) {
                swapPlayPause();
            }
        }


    }

    /**
     * Toggle based on visibility: if pause is visible, play is shown and pause is hidden; in every
     * other case the reverse.
     */
    public void swapPlayPause() {

        if (NowPlayingPauseButton.getVisibility() == View.VISIBLE) {
            NowPlayingPlayButton.setVisibility(View.VISIBLE);
            NowPlayingPauseButton.setVisibility(View.GONE);
        } else {
            NowPlayingPlayButton.setVisibility(View.GONE);
            NowPlayingPauseButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A position of -1 means no song has been chosen, and the views are left as they are;
     * otherwise all displayed fields are replaced from the song at that index.
     */
    public void setSongDatas() {

        SongslistArray = ((SongPlaying) this.getApplication()).getSongs();
        playingSongPosition = ((SongPlaying) this.getApplication()).getPosition();

        // Only -1 is checked; a null song list with any other position would fail on get.
        if (playingSongPosition != -1) {
            Song song = SongslistArray.get(playingSongPosition);

            NowPlayingSongName.setText(song.getTitle());
            NowPlayingSongDetails.setText(song.getAlbum());
            NowPlayingSeekBar.setProgress(0);
            // The max is the song's Duration, matching the millisecond positions the receiver
            // writes into progress.
            NowPlayingSeekBar.setMax(song.getDuration());
            NowPlayingSongCurrentDuration.setText("0.00");
            DecimalFormat df = new DecimalFormat("0.00");
            // Time is shown with two decimals, so a Time of 3.5 is displayed as "3.50".
            NowPlayingSongTotalDuration.setText(df.format(song.getTime()));

            // A null bitmap means the album has no readable art, so the bundled default image is
            // used instead.
            if (getAlbumArt(song.getAlbumId()) != null) {
                NowPlayingAlbumArt.setImageBitmap(getAlbumArt(song.getAlbumId()));
            } else {
                // getDrawable with a theme argument exists only from Lollipop (API 21) on, so
                // older versions use the one-argument form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    NowPlayingAlbumArt.setImageDrawable(getResources().getDrawable(R.drawable.default_album_art));
                } else {
                    NowPlayingAlbumArt.setImageDrawable(getResources().getDrawable(R.drawable.default_album_art, null));
                }
            }

        }
    }

    /**
     * Steps from the snapshot position, not from the application object: with 3 songs at index 2,
     * +1 wraps to 0; at index 0, -1 wraps to 2.
     */
    public void playSong(int nextSong) {

        int position = playingSongPosition + nextSong;
        if (position >= SongslistArray.size()) {
            position = 0;
        } else if (position < 0) {
            position = SongslistArray.size() - 1;
        }

        Song song = SongslistArray.get(position);

        Intent songIntent = new Intent(context, PlaySongService.class);
        songIntent.setAction(PlaySongService.ACTION_PLAY);
        songIntent.putExtra(PlaySongService.SONG_PATH, song.getPath());
        context.startService(songIntent);

        // Makes sure the pause button is the one showing, since a newly chosen song always starts
        // playing.
        if (NowPlayingPlayButton.getVisibility() == View.VISIBLE) {
            swapPlayPause();
        }

        ((SongPlaying) this.getApplication()).setPosition(position);
        ((SongPlaying) this.getApplication()).setPlaying(true);

        // Has NotificationService redraw its title for the new position. setSongDatas then reads
        // the list and position again, which also refreshes the snapshot used by the next step.
        Intent notificationIntent = new Intent(context, NotificationService.class);
        notificationIntent.setAction(NotificationService.SHOW_NOTIFICATION);
        context.startService(notificationIntent);
        setSongDatas();
    }

    /**
     * Receives the "MY_ACTION" broadcasts from PlaySongService; they carry a DURATION position and
     * a FINISHED flag.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The position is in milliseconds. It is shown as decimal minutes, so 90000 gives 1.5,
            // displayed "1.50", not a minutes:seconds value.
            int currentPosition = intent.getIntExtra("DURATION",0);
            NowPlayingSeekBar.setProgress(currentPosition);
            float durationInMin = currentPosition / 60000.0f;
            DecimalFormat df = new DecimalFormat("0.00");
            NowPlayingSongCurrentDuration.setText(df.format(durationInMin));

            finished = intent.getBooleanExtra("FINISHED", false);
            if (finished) {
                // Advances with wrap-around, so after the last song in the list, playback moves to
                // the first.
                playSong(1);
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        //register the receiver
        IntentFilter intentFilter = new IntentFilter("MY_ACTION");
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // this screen is paused are not handled here.
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        //unregister the receiver
        unregisterReceiver(myReceiver);
    }

    /**
     * Builds the media store album-art URI for this album id and loads it; any exception while
     * loading is swallowed and null is returned. albumId is unboxed to long before the try, so it
     * must not be null.
     */
    public Bitmap getAlbumArt(Long albumId) {
        final Uri ART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
        Uri artUri = ContentUris.withAppendedId(ART_CONTENT_URI, albumId);
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), artUri);
        } catch (Exception e) { }

        return bmp;
    }
}
