/*
 * Owns the single ExoPlayer that plays AppConfig.playQueue, driven by start intents. ACTION_PLAY
 * loads or reuses the queue, the other actions toggle, skip, seek or stop, and every command
 * except STOP ends by refreshing the foreground notification. The service also listens to the
 * player: on each track change it copies the player's index back into AppConfig.playPosition, logs
 * the song as recent, and for online queues reports a view. It then posts a sticky SongItem and
 * rebuilds the notification, and a play/pause change repeats those two steps. The notification
 * buttons are PendingIntents that start this same service with the matching action, which closes
 * the loop. player and instance are static, so screens can reach them without binding.
 */
package com.wellalia.rabiulawal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.wellalia.item.SongItem;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.HttpHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import okhttp3.RequestBody;

import java.util.ArrayList;

/**
 * Plays AppConfig's queue (playQueue from playPosition) with ExoPlayer in the foreground, shows a
 * media notification and posts the current song on the bus as a sticky SongItem.
 */
public class PlayerService extends Service implements Player.Listener {

    /**
     * These are the strings that screens and the notification buttons send, and onStartCommand
     * compares them with equals.
     */
    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_STOP = "action.ACTION_STOP";
    public static final String ACTION_NEXT = "action.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";
    public static final String ACTION_SEEKTO = "action.ACTION_SEEKTO";
    static final String CHANNEL_ID = "player";
    static final int NOTIFICATION_ID = 101;

    /**
     * Created in onCreate and released and nulled in onDestroy, so callers must expect null while
     * the service is not running.
     */
    public static SimpleExoPlayer player;
    private static PlayerService instance;

    public static SimpleExoPlayer getPlayer() {
        return player;
    }

    public static PlayerService getInstance() {
        return instance;
    }

    public static boolean isPlaying() {
        // This reads play-when-ready, so it stays true while the player is buffering, and it is
        // false when no player exists.
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        player = new SimpleExoPlayer.Builder(this).build();
        // Passing true lets ExoPlayer handle audio focus itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        // Pauses playback when the audio output becomes noisy, for example when headphones are
        // unplugged.
        player.setHandleAudioBecomingNoisy(true);
        // Registers this service for the onMediaItemTransition and onIsPlayingChanged callbacks
        // below.
        player.addListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action and falls through to showNotification.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_TOGGLE.equals(action)) {
            // Toggling play-when-ready pauses without releasing anything, so the position is kept.
            player.setPlayWhenReady(!player.getPlayWhenReady());
        } else if (ACTION_NEXT.equals(action)) {
            // At either end of the list, next and previous do nothing and only the notification is
            // refreshed.
            if (player.hasNext()) player.next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (player.hasPrevious()) player.previous();
        } else if (ACTION_SEEKTO.equals(action)) {
            // The "seekto" extra is a position in milliseconds in the current item; when it is
            // absent, 0 restarts the song.
            player.seekTo(intent.getLongExtra("seekto", 0));
        } else if (ACTION_STOP.equals(action)) {
            // Stopping only pauses the player, which stays alive until onDestroy. The early return
            // skips showNotification, which would otherwise put the notification back.
            player.setPlayWhenReady(false);
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        showNotification();
        return START_NOT_STICKY;
    }

    //the queue is handed to the player again only when a screen replaced it
    private void play() {
        // With an empty queue nothing is loaded, but onStartCommand still shows the notification
        // afterwards.
        if (AppConfig.playQueue.isEmpty()) return;
        // A size mismatch also forces a rebuild. For example, after addToQueue the player holds
        // size+1 items, so the next play reloads the queue and drops the added item.
        if (AppConfig.isQueueChanged || player.getMediaItemCount() != AppConfig.playQueue.size()) {
            ArrayList<MediaItem> items = new ArrayList<>();
            for (Object song : AppConfig.playQueue) {
                // Each entry is cast to TrackItem, and its URL goes through HttpHelper.resolve.
                items.add(MediaItem.fromUri(HttpHelper.resolve(((TrackItem) song).getUrl())));
            }
            // Starts at playPosition at 0 ms.
            player.setMediaItems(items, AppConfig.playPosition, 0);
            // Cleared so that a later play of the same queue only seeks.
            AppConfig.isQueueChanged = false;
        } else {
            player.seekTo(AppConfig.playPosition, 0);
        }
        // prepare is needed after setMediaItems for the player to load media, and play sets
        // play-when-ready.
        player.prepare();
        player.play();
    }

    public void addToQueue(Uri uri) {
        // The item is added only to the player, not to AppConfig.playQueue, so getCurrentSong
        // returns null while it plays.
        player.addMediaItem(MediaItem.fromUri(uri));
    }

    public static TrackItem getCurrentSong() {
        // Returns null for any position outside the queue, such as -1 or an index left over after
        // the queue was cleared.
        if (AppConfig.playPosition < 0 || AppConfig.playPosition >= AppConfig.playQueue.size()) return null;
        return (TrackItem) AppConfig.playQueue.get(AppConfig.playPosition);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // The player is the source of truth, so copying its index back keeps AppConfig right after
        // auto-advance or next/previous.
        AppConfig.playPosition = player.getCurrentWindowIndex();
        TrackItem song = getCurrentSong();
        if (song != null) {
            PlaylistDatabase database = new PlaylistDatabase(this);
            // Every transition writes a recent entry, tagged with whether the queue came from the
            // server.
            database.insertRecent(song, AppConfig.isOnlineQueue);
            database.close();
            if (AppConfig.isOnlineQueue) {
                String url = "https://musicapp.example/online_mp3_app/api/v1/song_view";
                RequestBody body = new SongActions(this).buildRequest(url, 0, "", song.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null);
                // The request runs on its own thread, and its result is ignored.
                new Thread(() -> HttpHelper.request(url, body)).start();
            }
        }
        postSong();
        showNotification();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        postSong();
        showNotification();
    }

    private void postSong() {
        TrackItem song = getCurrentSong();
        if (song != null) {
            // Posted as sticky, so a screen that subscribes later still receives the current song.
            EventBusHelper.getBus().postSticky(new SongItem(song.getId(), song.getTitle(), song.getImage(), song.getArtist()));
        }
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        // All actions share request code 0, but their intents differ by action, so they do not
        // overwrite each other. FLAG_IMMUTABLE is required from API 31.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void showNotification() {
        TrackItem song = getCurrentSong();
        Intent open = new Intent(this, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification is rebuilt in full on every call. While paused it is not ongoing, so a
        // swipe fires the ACTION_STOP delete intent. The compact-view indices 0, 1 and 2 refer to
        // the previous, toggle and next actions in the order they are added.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(song == null ? getString(R.string.app_name) : song.getTitle())
                .setContentText(song == null ? "" : song.getArtist())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(action(ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(player.getPlayWhenReady())
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.previous), action(ACTION_PREVIOUS))
                .addAction(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(player.getPlayWhenReady() ? R.string.pause : R.string.play), action(ACTION_TOGGLE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.next), action(ACTION_NEXT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .build();
        // Calling startForeground with the same ID replaces the notification and keeps the service
        // in the foreground after every command.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        player.release();
        // Nulled after release, so isPlaying returns false and getPlayer returns null once the
        // service is gone.
        player = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Controlled only through start intents, never bound.
        return null;
    }
}
