/*
 * Hosts the shared screen frame and mirrors the playback service in a sliding player panel.
 * onCreate binds the views and wires every control, updatePlayer copies the service's current song
 * into the mini and full player, and progressUpdater redraws the seek bar every second while the
 * activity is resumed. Playback commands never touch the player directly; they go to PlayerService
 * as intents. Queue state is shared through AppConfig's static fields playQueue, playPosition,
 * playQueueSource and isOnlineQueue, and the activity listens on the event bus between onStart and
 * onStop.
 */
package com.wellalia.rabiulawal;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.wellalia.asyncTask.RatingTask;
import com.wellalia.asyncTask.StatusTask;
import com.wellalia.interfaces.IntResultListener;
import com.wellalia.interfaces.SimpleActionListener;
import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.item.SongItem;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SleepTimerReceiver;
import com.wellalia.utils.SongActions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen frame with toolbar, content_frame, banner and the sliding player panel (mini player and
 * full player with queue, equalizer, sleep timer, report, rating, favourite, download, share and
 * add to playlist).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The sleep timer choices in minutes; the dialog lists them in this order, and the chosen
     * index is passed to setSleepTimer, so reordering the array changes what a saved index stands
     * for.
     */
    static final int[] SLEEP_MINUTES = {15, 30, 45, 60};

    SlidingUpPanelLayout slidingPanel;
    /**
     * Holds the most recent dialog from showQueue, showSleepTimer or showRating; each new dialog
     * replaces the reference.
     */
    Dialog activeDialog;
    View rootLayout, miniPlayer;
    Toolbar toolbar;
    LinearLayout adContainer;
    PrefsStore userPrefs;
    SongActions methods;

    ImageView miniImage, playerImage;
    TextView miniTitle, miniArtist, playerTitle, playerArtist, currentTime, totalTime;
    ImageButton miniPlay, playerPlay;
    View rateButton, favButton, downloadButton, reportButton;
    SeekBar seekBar;
    /**
     * Bound to the main looper, so progressUpdater runs on the UI thread and can touch the views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Redraws the seek bar and both time labels, then reposts itself every second; it stops only
     * through removeCallbacks in onPause or when the user starts dragging.
     */
    final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            SimpleExoPlayer player = PlayerService.getPlayer();
            // Skips the redraw when there is no player or the duration is not yet positive, which
            // avoids a zero duration in the progress maths.
            if (player != null && player.getDuration() > 0) {
                seekBar.setProgress(methods.percentProgress(player.getCurrentPosition(), player.getDuration()));
                currentTime.setText(methods.formatDuration(player.getCurrentPosition(), player.getDuration()));
                totalTime.setText(methods.formatDuration(player.getDuration(), player.getDuration()));
            }
            // Reposts even when nothing was drawn, so the loop keeps waiting through an empty
            // start and picks up a player as soon as one appears.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_base);

        userPrefs = new PrefsStore(this);
        methods = new SongActions(this);
        slidingPanel = findViewById(R.id.sliding_layout);
        rootLayout = findViewById(R.id.ll_base_root);
        adContainer = findViewById(R.id.ll_adView_base);
        miniPlayer = findViewById(R.id.ll_mini_player);
        toolbar = findViewById(R.id.toolbar_main);
        // This goes through the override below, which reads the toolbar field, so the field must
        // be assigned first; passing the base toolbar keeps it visible.
        setSupportActionBar(toolbar);
        methods.createBannerAd(adContainer);

        miniImage = findViewById(R.id.iv_mini_song);
        miniTitle = findViewById(R.id.tv_mini_title);
        miniArtist = findViewById(R.id.tv_mini_artist);
        miniPlay = findViewById(R.id.ib_mini_play);
        playerImage = findViewById(R.id.iv_player_song);
        playerTitle = findViewById(R.id.tv_player_title);
        playerArtist = findViewById(R.id.tv_player_artist);
        playerPlay = findViewById(R.id.ib_player_play);
        currentTime = findViewById(R.id.tv_player_current);
        totalTime = findViewById(R.id.tv_player_total);
        seekBar = findViewById(R.id.sb_player);
        rateButton = findViewById(R.id.ib_player_rate);
        favButton = findViewById(R.id.ib_player_fav);
        downloadButton = findViewById(R.id.ib_player_download);
        reportButton = findViewById(R.id.ib_player_report);

        // Both play buttons share one handler, and togglePlay chooses between a fresh play and a
        // toggle.
        View.OnClickListener toggle = v -> togglePlay();
        miniPlay.setOnClickListener(toggle);
        playerPlay.setOnClickListener(toggle);
        // Next and previous go through sendToPlayer, which drops them when there is no song or no
        // player.
        View.OnClickListener next = v -> sendToPlayer(PlayerService.ACTION_NEXT);
        findViewById(R.id.ib_mini_next).setOnClickListener(next);
        findViewById(R.id.ib_player_next).setOnClickListener(next);
        View.OnClickListener previous = v -> sendToPlayer(PlayerService.ACTION_PREVIOUS);
        findViewById(R.id.ib_mini_previous).setOnClickListener(previous);
        findViewById(R.id.ib_player_previous).setOnClickListener(previous);
        // Tapping the mini player opens the full player by expanding the panel.
        miniPlayer.setOnClickListener(v -> slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the once-a-second redraw while the thumb is dragged; otherwise it would
                // pull the thumb back to the playing position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SimpleExoPlayer player = PlayerService.getPlayer();
                if (player != null) {
                    Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                    // The service moves the player; the target position travels in the "seekto"
                    // extra, converted from the bar's progress against the duration.
                    intent.setAction(PlayerService.ACTION_SEEKTO);
                    intent.putExtra("seekto", methods.progressToTimer(seekBar.getProgress(), player.getDuration()));
                    startService(intent);
                }
                // Restarts the redraw loop that onStartTrackingTouch removed, even when no player
                // exists.
                handler.post(progressUpdater);
            }
        });

        findViewById(R.id.ib_player_queue).setOnClickListener(v -> showQueue());
        findViewById(R.id.ib_player_equalizer).setOnClickListener(v -> {
            // The equalizer opens only while a player exists.
            if (PlayerService.getPlayer() != null) {
                startActivity(new Intent(BaseActivity.this, EquilizerActivity.class));
            }
        });
        findViewById(R.id.ib_player_timer).setOnClickListener(v -> showSleepTimer());
        reportButton.setOnClickListener(v -> startActivity(new Intent(BaseActivity.this, ReportActivity.class)));
        rateButton.setOnClickListener(v -> {
            // Rating and favourite need a logged-in user; otherwise the login prompt is shown
            // instead.
            if (userPrefs.isLoggedIn()) showRating();
            else methods.showLoginOrSheet();
        });
        favButton.setOnClickListener(v -> {
            if (userPrefs.isLoggedIn()) addFavourite();
            else methods.showLoginOrSheet();
        });
        // The current song is read when onDone runs, not when the button is tapped, so if the song
        // changes during the rewarded step, the new song is downloaded.
        downloadButton.setOnClickListener(v -> methods.runRewardedOrSkip(new SimpleActionListener() {
            @Override
            public void onDone() {
                methods.downloadSong(PlayerService.getCurrentSong());
            }
        }));
        // Share and add-to-playlist pass isOnlineQueue along with the current song.
        findViewById(R.id.ib_player_share).setOnClickListener(v -> methods.shareSong(PlayerService.getCurrentSong(), AppConfig.isOnlineQueue));
        findViewById(R.id.ib_player_add2playlist).setOnClickListener(v -> methods.showAddToPlaylistSheet(PlayerService.getCurrentSong(), AppConfig.isOnlineQueue));
    }

    //the base toolbar shows only while it is the action bar
    @Override
    public void setSupportActionBar(@Nullable Toolbar bar) {
        super.setSupportActionBar(bar);
        // Compares by reference, so a subclass's own toolbar or a null bar hides the base toolbar.
        toolbar.setVisibility(bar == toolbar ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means song changes posted while the activity
        // is stopped are missed; onResume's updatePlayer makes up for them.
        EventBusHelper.getBus().register(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, so no event reaches the views once the activity is
        // stopping.
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pulls the current state from the service first, covering any changes made while the
        // activity was not listening.
        updatePlayer();
        handler.post(progressUpdater);
    }

    @Override
    protected void onPause() {
        // Paired with the post in onResume; without this removal the loop would keep reposting
        // while the activity is paused.
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    /**
     * MAIN thread mode lets this touch the views; the SongItem payload is ignored and only serves
     * as the signal to redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongChanged(SongItem songItem) {
        updatePlayer();
    }

    /**
     * Shows song in the player without playing it; source becomes the queue's owner key.
     */
    public void setPlayerSong(TrackItem song, String source) {
        AppConfig.playQueueSource = source;
        // indexOf compares by identity because TrackItem does not override equals, so song must be
        // the very instance held in playQueue; otherwise playPosition becomes -1.
        AppConfig.playPosition = AppConfig.playQueue.indexOf(song);
        updatePlayer();
    }

    void updatePlayer() {
        TrackItem song = PlayerService.getCurrentSong();
        // With no current song the whole panel is hidden, and the method ends before touching any
        // view.
        if (song == null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            return;
        }
        // Only a hidden panel is raised to collapsed, so a panel the user has expanded stays
        // expanded on refresh.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        miniTitle.setText(song.getTitle());
        playerTitle.setText(song.getTitle());
        miniArtist.setText(song.getArtist());
        playerArtist.setText(song.getArtist());
        // Images load only when the URL is non-empty; otherwise both image views keep their
        // previous picture.
        if (!TextUtils.isEmpty(song.getImage())) {
            Picasso.get().load(song.getImage()).placeholder(R.drawable.placeholder_song).into(miniImage);
            Picasso.get().load(song.getImage()).placeholder(R.drawable.placeholder_song).into(playerImage);
        }
        int icon = PlayerService.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        miniPlay.setImageResource(icon);
        playerPlay.setImageResource(icon);
        // rating, favourite, report and download are for songs of the server
        int online = AppConfig.isOnlineQueue ? View.VISIBLE : View.GONE;
        rateButton.setVisibility(online);
        favButton.setVisibility(online);
        reportButton.setVisibility(online);
        // Download also needs the global download switch, on top of an online queue.
        downloadButton.setVisibility(AppConfig.isOnlineQueue && AppConfig.isSongDownloadOn ? View.VISIBLE : View.GONE);
    }

    private void togglePlay() {
        SimpleExoPlayer player = PlayerService.getPlayer();
        // With no player, or with a player that holds no media items, a toggle would have nothing
        // to act on, so play is sent instead.
        sendToPlayer(player == null || player.getMediaItemCount() == 0 ? PlayerService.ACTION_PLAY : PlayerService.ACTION_TOGGLE);
    }

    private void sendToPlayer(String action) {
        // No command goes out without a current song. Apart from ACTION_PLAY, every command also
        // needs an existing player, so play is the only one that passes while the service has no
        // player.
        if (PlayerService.getCurrentSong() == null) return;
        if (!action.equals(PlayerService.ACTION_PLAY) && PlayerService.getPlayer() == null) return;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void showQueue() {
        String[] titles = new String[AppConfig.playQueue.size()];
        for (int i = 0; i < titles.length; i++) {
            // Casts every queue entry, so playQueue must hold only TrackItems, or this throws
            // ClassCastException.
            TrackItem song = (TrackItem) AppConfig.playQueue.get(i);
            titles[i] = song.getTitle() + " - " + song.getArtist();
        }
        // The current playPosition is preselected; -1 checks no row, and an empty queue shows an
        // empty list.
        activeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.queue)
                .setSingleChoiceItems(titles, AppConfig.playPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppConfig.playPosition = which;
                        // sendToPlayer still needs a current song; without one, the position
                        // changes but nothing is sent.
                        sendToPlayer(PlayerService.ACTION_PLAY);
                    }
                })
                .show();
    }

    private void showSleepTimer() {
        final boolean timerOn = userPrefs.isSleepTimerOn();
        // An "off" entry is added only while a timer is on: with a timer on there are five items
        // and index 4 means off, and with none there are four and which never reaches 4.
        String[] options = new String[SLEEP_MINUTES.length + (timerOn ? 1 : 0)];
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            options[i] = SLEEP_MINUTES[i] + " " + getString(R.string.minutes);
        }
        if (timerOn) options[SLEEP_MINUTES.length] = getString(R.string.sleep_timer_off);
        activeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sleep_timer)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The same intent and request code 0 give the same PendingIntent each
                        // time, so cancel removes the earlier alarm and a new set replaces it
                        // rather than adding a second one.
                        PendingIntent timer = PendingIntent.getBroadcast(BaseActivity.this, 0,
                                new Intent(BaseActivity.this, SleepTimerReceiver.class), PendingIntent.FLAG_IMMUTABLE);
                        if (which == SLEEP_MINUTES.length) {
                            alarmManager.cancel(timer);
                            userPrefs.setSleepTimer(false, 0, 0);
                        } else {
                            // For example, which 1 picks 30 minutes, which adds 30 × 60000 =
                            // 1,800,000 ms to the current wall-clock time.
                            long time = System.currentTimeMillis() + SLEEP_MINUTES[which] * 60000L;
                            // RTC_WAKEUP uses wall-clock time and wakes the device; since API 19
                            // the system may batch such alarms, so the timer can fire slightly
                            // late.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, timer);
                            userPrefs.setSleepTimer(true, time, which);
                            Toast.makeText(BaseActivity.this, getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    private void showRating() {
        // The song is captured when the dialog opens, so a track change while the dialog is
        // showing still rates the original song.
        final TrackItem song = PlayerService.getCurrentSong();
        final RatingBar ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        // A step of 1 over five stars keeps the rating whole, from 0 to 5, so the int cast below
        // loses nothing.
        ratingBar.setStepSize(1);
        LinearLayout frame = new LinearLayout(this);
        frame.setGravity(Gravity.CENTER);
        frame.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.rate_song)
                .setView(frame)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = "https://musicapp.example/online_mp3_app/api/v1/song_rate";
                        // buildRequest is positional: the song id goes in the fourth argument, the
                        // rating in the eleventh and the user id in the sixteenth, and the rest
                        // stay empty.
                        new RatingTask(new IntResultListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResult(String success, String status, String message, int total) {
                                // Only a success value of "1" shows the server's message; any
                                // other value shows the generic server error.
                                Toast.makeText(BaseActivity.this, success.equals("1") ? message : getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                            }
                        }, methods.buildRequest(url, 0, "", song.getId(), "", "", "", "", "", "", String.valueOf((int) ratingBar.getRating()),
                                "", "", "", "", userPrefs.getUid(), "", null)).execute(url);
                    }
                })
                .show();
    }

    /**
     * Performs no login check itself; favButton checks login before calling it.
     */
    private void addFavourite() {
        String url = "https://musicapp.example/online_mp3_app/api/v1/song_favourite";
        // Same positional request as the rating, but with the eleventh argument empty; the song id
        // is read from the service at call time.
        new StatusTask(new TripleStatusListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String status, String success, String message) {
                // The parameter names are swapped here, but the first argument, which holds the
                // interface's success slot, is the one compared with "1", as in the rating reply.
                Toast.makeText(BaseActivity.this, status.equals("1") ? message : getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }
        }, methods.buildRequest(url, 0, "", PlayerService.getCurrentSong().getId(), "", "", "", "", "", "", "",
                "", "", "", "", userPrefs.getUid(), "", null)).execute(url);
    }
}
