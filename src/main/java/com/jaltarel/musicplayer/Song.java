/*
 * Plain data holder for one track: title, artist, album, album id and path, plus Time, shown with
 * two decimals as the total, and Duration, used as the seek bar maximum. It is Serializable, so it
 * can be placed in an Intent or Bundle. All fields start null except Duration, which starts at 0.
 */
package com.jaltarel.musicplayer;

import java.io.Serializable;

public class Song implements Serializable {

    private String Title;

    private Float Time;

    private int Duration;

    private String Artist;

    private String Album;

    /**
     * Boxed; the album-art loaders unbox it, so it must be set before a song is displayed.
     */
    private Long AlbumId;

    /**
     * PlaySongService passes this to Uri.parse, so it must be a non-null string.
     */
    private String Path;


    public void setTitle(String data) {

        Title = data;
    }


    public void setTime(Float data) {

        Time = data;
    }

    public void setDuration(int data) {

        Duration = data;
    }


    public void setArtist(String data) {

        Artist = data;
    }


    public void setAlbum(String data) {

        Album = data;
    }

    public void setAlbumId(Long data) {

        AlbumId = data;
    }

    public void setPath(String data) {

        Path = data;
    }

    public String getTitle() {
        return Title;
    }


    public Float getTime() {
        return Time;
    }


    public int getDuration() { return Duration; }


    public String getArtist() {
        return Artist;
    }


    public String getAlbum() {
        return Album;
    }

    public Long getAlbumId() {
        return AlbumId;
    }

    public String getPath() {
        return Path;
    }

}
