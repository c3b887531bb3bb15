/*
 * Builds the launcher list from the media store's music and hands the same list to the SongPlaying
 * application object, so other screens and services can index into it. Row i of the list view is
 * built from element i of that list. A tap therefore uses its row index both as the shared
 * position and to pick the file path sent to PlaySongService. It then marks playback as playing,
 * starts NotificationService and opens Now Playing.
 */
package com.jaltarel.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Launcher screen. It lists the device's music from the media store, shares it through
 * SongPlaying, and plays the tapped song. The playing bar comes from PlayingBarActivity.
 */
public class MainActivity extends PlayingBarActivity {

    Context context;
    ListView MainSongsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a field so the anonymous click listener can start services with the activity as
        // context.
        context = this;

        SongslistArray = getSongs();
        ((SongPlaying) this.getApplication()).setSongs(SongslistArray);

        // Titles are copied in list order, so adapter row i matches SongslistArray element i; an
        // empty library gives an empty adapter.
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : SongslistArray) {
            titles.add(song.getTitle());
        }
        MainSongsList = findViewById(R.id.MainSongsList);
        MainSongsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));

        MainSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ((SongPlaying) getApplication()).setPosition(i);

                // By now the shared position holds the tapped row, so anything that reads it after
                // this play request sees that row.
                Intent songIntent = new Intent(context, PlaySongService.class);
                songIntent.setAction(PlaySongService.ACTION_PLAY);
                songIntent.putExtra(PlaySongService.SONG_PATH, SongslistArray.get(i).getPath());
                context.startService(songIntent);

                ((SongPlaying) getApplication()).setPlaying(true);

                Intent notificationIntent = new Intent(context, NotificationService.class);
                notificationIntent.setAction(NotificationService.SHOW_NOTIFICATION);
                context.startService(notificationIntent);

                openNowPlayingActivity();
            }
        });
    }

    /**
     * Reads every music file of the media store. Time is the duration in decimal minutes, as Now
     * Playing shows it.
     */
    public ArrayList<Song> getSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        // Only rows whose IS_MUSIC value is not 0 are read. No sort order is given, so the list
        // follows the provider's order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] {"0"}, null);
        // The query can return null; an empty list is returned then, so onCreate always gets a
        // list.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
            song.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
            song.setAlbumId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
            song.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            song.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
            // Example: a duration of 90000 ms gives 90000 / 60000f = 1.5.
            song.setTime(song.getDuration() / 60000f);
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
