/*
 * Keeps a foreground notification that shows the current song's title, with previous and next
 * buttons that send intents back to this same service. Those intents arrive in onStartCommand.
 * playSong moves the shared position in the SongPlaying application object by one step, wrapping
 * at either end. It then asks PlaySongService to play that song's path and redraws the
 * notification. The song list, position and playing flag all live in the application object, which
 * NowPlayingActivity updates the same way, so this service reads them again on every call instead
 * of relying on its own fields.
 */
package com.jaltarel.musicplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class NotificationService extends Service {

    /**
     * The notification most recently built by showNotification; a new one replaces it on every
     * call.
     */
    Notification status;
    public final static String ACTION_MAIN = "com.jaltarel.musicplayer.MAIN";
    public final static String SHOW_NOTIFICATION = "com.jaltarel.musicplayer.SHOW";
    public final static String STOP_NOTIFICATION = "com.jaltarel.musicplayer.STOP";
    public final static String ACTION_PLAY = "com.jaltarel.musicplayer.PLAY";
    public final static String ACTION_PAUSE = "com.jaltarel.musicplayer.PAUSE";
    public final static String ACTION_PREVIOUS = "com.jaltarel.musicplayer.PREVIOUS";
    public final static String ACTION_NEXT = "com.jaltarel.musicplayer.NEXT";
    /**
     * Notification id given to startForeground; because the same id is used on every call, the
     * existing notification is updated rather than a second one added.
     */
    public static int FOREGROUND_SERVICE = 101;


    /**
     * Copies taken from the application object at the start of playSong; nothing else reads them.
     */
    private int playingSongPosition;
    ArrayList<Song> SongslistArray;


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null) {
            // A sticky restart after the process was killed brings no intent, and the song list
            // went with the process, so there is nothing to show.
            return START_STICKY;
        }
        // getAction() must be non-null here; the expected values are the constants above, sent by
        // the notification buttons and by NowPlayingActivity.
        if(intent.getAction().equals(SHOW_NOTIFICATION)) {
            showNotification();
        } else if(intent.getAction().equals(ACTION_NEXT)) {
            playSong(1);
        } else if(intent.getAction().equals(ACTION_PREVIOUS)) {
            playSong(-1);
        } else if(intent.getAction().equals(ACTION_PLAY)) {

        } else if(intent.getAction().equals(ACTION_PAUSE)) {

        }

        return START_STICKY;
    }

    /**
     * Requires a non-null song list and a valid position in the application object, since the
     * lookup below is unchecked; a position of -1 makes get throw IndexOutOfBoundsException.
     */
    private void showNotification() {
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_small);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification body reopens MainActivity; the two flags start it in a fresh
        // task and clear any task it already had.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // All the service PendingIntents use request code 0 but carry different actions, so
        // Android treats them as separate intents and each button fires its own action.
        Intent previousIntent = new Intent(this, NotificationService.class);
        previousIntent.setAction(ACTION_PREVIOUS);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction(ACTION_PLAY);
        PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, NotificationService.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, NotificationService.class);
        closeIntent.setAction(STOP_NOTIFICATION);
        PendingIntent.getService(this, 0,
                closeIntent, 0);

        Song song = ((SongPlaying) this.getApplication()).getSongs()
                .get(((SongPlaying) this.getApplication()).getPosition());
        remoteViews.setTextViewText(R.id.NotificationSmallTitle, song.getTitle());
        remoteViews.setOnClickPendingIntent(R.id.NotificationSmallNext, pnextIntent);
        remoteViews.setOnClickPendingIntent(R.id.NotificationSmallPrevious, ppreviousIntent);

        // The builder only supplies an empty notification; the custom layout, icon and click
        // intent are assigned to the fields directly afterwards.
        status = new Notification.Builder(this).build();
        status.contentView = remoteViews;
        status.bigContentView = remoteViews;
        // An ongoing event cannot be swiped away by the user.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.action_play;
        status.contentIntent = pendingIntent;

        startForeground(FOREGROUND_SERVICE, status);
    }

    /**
     * Wraps at both ends: with 5 songs at position 4, +1 gives 5 >= 5, so 0; at position 0, -1
     * gives -1, so 4. With an empty list, the wrapped index still fails in get.
     */
    public void playSong(int nextSong) {

        SongslistArray = ((SongPlaying) this.getApplication()).getSongs();
        playingSongPosition = ((SongPlaying) this.getApplication()).getPosition();
        int position = playingSongPosition + nextSong;
        if (position >= SongslistArray.size()) {
            position = 0;
        } else if (position < 0) {
            position = SongslistArray.size() - 1;
        }

        Song song = SongslistArray.get(position);

        Intent songIntent = new Intent(this, PlaySongService.class);
        songIntent.setAction(PlaySongService.ACTION_PLAY);
        songIntent.putExtra(PlaySongService.SONG_PATH, song.getPath());
        // PlaySongService resets its player and loads this path, replacing whatever was playing.
        startService(songIntent);

        ((SongPlaying) this.getApplication()).setPosition(position);
        ((SongPlaying) this.getApplication()).setPlaying(true);
        // Must run after setPosition, because showNotification reads the title from the position
        // stored in the application object.
        showNotification();
    }
}
