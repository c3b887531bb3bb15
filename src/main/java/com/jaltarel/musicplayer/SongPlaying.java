/*
 * Application-wide state shared by the activities and both services: the song list, the current
 * index, where -1 means none has been chosen, and whether the screens should show playback as
 * playing. getSongs returns the same list object that setSongs stored.
 */
package com.jaltarel.musicplayer;

import android.app.Application;

import java.util.ArrayList;

public class SongPlaying extends Application {

    private ArrayList<Song> songs = null;
    private Song song;
    private boolean isPlaying = false;
    private int position = -1;

    @Override
    public void onCreate() {

    }

    public void setSongs(ArrayList<Song> data) {
        songs = data;
    }

    public void setPosition(int data) {

        position = data;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public int getPosition() {
        return position;
    }

    public Boolean getPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean data) {
        isPlaying = data;
    }
}
