/*
 * A compact bar that shows the current song's title and album art, with play and pause buttons;
 * tapping the bar opens NowPlayingActivity. Views and listeners are set up again in every onResume
 * from the SongPlaying application object, so the bar reflects changes made on other screens. The
 * whole bar is hidden on resume when the shared flag says nothing is playing.
 */
package com.jaltarel.musicplayer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayingBarActivity extends Activity {


    ArrayList<Song> SongslistArray;
    /**
     * Position read from the application object in setPlayingSongData; -1 means no song has been
     * chosen.
     */
    int position;
    private Context context;
    /**
     * Copy of position, made only after a song has been displayed; stays -1 until then.
     */
    private int playingSongPosition = -1;
    ImageButton playingBarPlayButton;
    ImageButton playingBarPauseButton;
    private ImageView playingBarAlbumArt;
    private TextView playingBarSongName;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_bar);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs first because setPlayingSongData writes into the views it finds; both run
        // again on every resume, which refreshes the bar after returning from NowPlayingActivity.
        init();
        setPlayingSongData();
    }

    public void init() {
        context = this;
        playingBarPlayButton = findViewById(R.id.playingBarPlayButton);
        playingBarPauseButton = findViewById(R.id.playingBarPauseButton);
        playingBarAlbumArt = findViewById(R.id.playingBarAlbumArt);
        playingBarSongName = findViewById(R.id.playingBarSongName);

        playingBarSongName.setSelected(true);
        playingBarSongName.setSingleLine(true);
        linearLayout = findViewById(R.id.activity_playing_bar);

        // Pausing leaves the bar visible; it is hidden only when init runs again on the next
        // resume.
        playingBarPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent songIntent = new Intent(context, PlaySongService.class);
                songIntent.setAction(PlaySongService.ACTION_PAUSE);

                context.startService(songIntent);

                swapPlayPause();

                ((SongPlaying) getApplication()).setPlaying(false);
            }
        });
        playingBarPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent songIntent = new Intent(context, PlaySongService.class);
                songIntent.setAction(PlaySongService.ACTION_PLAY_AGAIN);

                context.startService(songIntent);

                swapPlayPause();

                ((SongPlaying) getApplication()).setPlaying(true);
            }
        });
        // A tap anywhere on the bar outside the two buttons opens the full player.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openNowPlayingActivity();
            }
        });

        // Swaps only when the wrong button is showing, so pause is visible while playing and play
        // otherwise.
        if (((SongPlaying) this.getApplication()).getPlaying()) {

            if (playingBarPlayButton.getVisibility() == View.VISIBLE) {

                swapPlayPause();

            }
        } else {
            if (playingBarPauseButton.getVisibility() == View.VISIBLE) {

            swapPlayPause();

            }
        }
        // Hides the bar whenever the flag is false, including when a song is loaded but paused.
        if (!((SongPlaying) this.getApplication()).getPlaying()) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }

    }

    public void swapPlayPause() {

        if (playingBarPauseButton.getVisibility() == View.VISIBLE) {
            playingBarPlayButton.setVisibility(View.VISIBLE);
            playingBarPauseButton.setVisibility(View.GONE);
        } else {
            playingBarPlayButton.setVisibility(View.GONE);
            playingBarPauseButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Nothing is displayed when the list is null or the position is -1; otherwise the title and
     * art are set from the song at that index.
     */
    public void setPlayingSongData() {

        SongslistArray = ((SongPlaying) this.getApplication()).getSongs();
        position = ((SongPlaying) this.getApplication()).getPosition();

        if (SongslistArray != null && position != -1) {

            Song song = SongslistArray.get(position);


            playingBarSongName.setText(song.getTitle());

            if (getAlbumArt(song.getAlbumId()) != null) {
                playingBarAlbumArt.setImageBitmap(getAlbumArt(song.getAlbumId()));
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    playingBarAlbumArt.setImageDrawable(getResources().getDrawable(R.drawable.default_album_art));
                } else {
                    playingBarAlbumArt.setImageDrawable(getResources().getDrawable(R.drawable.default_album_art, null));
                }
            }

            playingSongPosition = position;
        }
        // Can only show the bar, never hide it; hiding is done in init.
        if (((SongPlaying) this.getApplication()).getPlaying()) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    public void openNowPlayingActivity() {
        Intent nowPlayingIntent = new Intent(context, NowPlayingActivity.class);
        startActivity(nowPlayingIntent);
    }

    /**
     * Loads the media store album art for this album id; any exception gives null, which callers
     * replace with the default image. albumId must not be null, since it is unboxed outside the
     * try.
     */
    public Bitmap getAlbumArt(Long albumId) {
        final Uri ART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
        Uri artUri = ContentUris.withAppendedId(ART_CONTENT_URI, albumId);
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), artUri);
        } catch (Exception e) {
        }

        return bmp;
    }

}
