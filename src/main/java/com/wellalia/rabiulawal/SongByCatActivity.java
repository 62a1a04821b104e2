/*
 * Shows one server-side song list in a searchable RecyclerView and turns a tap into playback.
 * onCreate reads the extras and calls loadSongs. loadSongs picks the endpoint by type and fetches
 * the list with SongListTask. Then it either fills songs and builds the adapter, or stores an
 * errorMessage that updateEmptyState turns into the matching error layout. A tap replaces
 * AppConfig's shared queue only when the queue came from another list, sets the position and hands
 * it to showInterstitialAd. The MessageListener given to SongActions is the place that sends
 * ACTION_PLAY to PlayerService. Back first collapses the player panel, then closes a dialog, and
 * for a screen opened from a push goes to MainActivity.
 */
package com.wellalia.rabiulawal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wellalia.adapter.SongAdapter;
import com.wellalia.asyncTask.SongListTask;
import com.wellalia.interfaces.ListSyncListener;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Songs of one artist, category, album or home slider from the server (extras type, id, name;
 * isPush from a notification).
 */
public class SongByCatActivity extends BaseActivity {

    SongAdapter adapter;
    /**
     * Raw list that holds the fetched songs. The same list is given to the adapter and copied into
     * the play queue.
     */
    ArrayList songs = new ArrayList();
    /**
     * queueKey identifies this list as the queue source; for example, type "slider" with id "7"
     * gives "slider7".
     */
    String type, id, errorMessage, queueKey;
    boolean fromPush;
    SearchView searchView;
    CircularProgressBar progressBar;
    RecyclerView recyclerView;
    FrameLayout emptyFrame;
    SongActions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the content_frame that BaseActivity provides.
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, (FrameLayout) findViewById(R.id.content_frame));

        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        fromPush = getIntent().getBooleanExtra("isPush", false);
        queueKey = type + id;

        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new SongActions(this, new MessageListener() {
            @Override
            public void onMessage(int position, String msg) {
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                startService(intent);
            }
        });
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyFrame = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        loadSongs();
    }

    private void loadSongs() {
        // When offline, no request is sent, and errorMessage selects the internet error layout.
        if (!helper.isOnline()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            return;
        }
        // Only one of catId, albumId and artistId receives id, and the others stay empty in the
        // request.
        String url, catId = "", albumId = "", artistId = "";
        // type is compared with localized string resources, so callers must pass that same text,
        // while "slider" is a literal. Any other type falls back to the category endpoint.
        if (type.equals(getString(R.string.artist))) {
            url = "https://musicapp.example/online_mp3_app/api/v1/song_by_artists";
            artistId = id;
        } else if (type.equals(getString(R.string.albums))) {
            url = "https://musicapp.example/online_mp3_app/api/v1/song_by_album";
            albumId = id;
        } else if (type.equals("slider")) {
            url = "https://musicapp.example/online_mp3_app/api/v1/home_slider_songs";
            catId = id;
        } else {
            url = "https://musicapp.example/online_mp3_app/api/v1/song_by_category";
            catId = id;
        }
        new SongListTask(new ListSyncListener() {
            @Override
            public void onStart() {
                // The list and the empty frame are hidden while loading, so that only the spinner
                // shows.
                emptyFrame.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String success, String status, String message, ArrayList list) {
                progressBar.setVisibility(View.GONE);
                if (success.equals("1")) {
                    // A success reply with status -1 or -2 only shows the unauthorized alert and
                    // leaves the list untouched.
                    if (status.equals("-1") || status.equals("-2")) {
                        helper.showAlert(getString(R.string.error_unauth_access), message);
                    } else if (list.size() == 0) {
                        errorMessage = getString(R.string.err_no_songs_found);
                        updateEmptyState();
                    } else {
                        // This appends to songs. Retry is offered only in the empty view, which
                        // shows only while songs is empty, so a retry does not duplicate entries.
                        songs.addAll(list);
                        showSongs();
                    }
                } else if (status.equals("-2")) {
                    helper.showInvalidUserDialog(message);
                } else {
                    errorMessage = getString(R.string.err_server);
                    updateEmptyState();
                }
            }
        }, helper.buildRequest(url, 0, "", "", "", "", catId, albumId, artistId, "", "", "", "", "", "",
                userPrefs.getUid(), "", null)).execute(url);
    }

    private void showSongs() {
        adapter = new SongAdapter(this, songs, new PlaybackListener() {
            @Override
            public void onItemSelected(int position) {
                // Marks the queue as online, so PlayerService tags recents as online and reports
                // views.
                AppConfig.isOnlineQueue = true;
                // Tapping a second song in the same list keeps the queue and changes only
                // playPosition, so PlayerService.play just seeks.
                if (!AppConfig.playQueueSource.equals(queueKey)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = queueKey;
                    // Forces PlayerService.play to rebuild its media items from the new queue.
                    AppConfig.isQueueChanged = true;
                    EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                }
                // Set on every tap, before the ad step runs.
                AppConfig.playPosition = position;
                helper.showInterstitialAd(position, "");
            }

            @Override
            public void onComplete() {
            }
        }, "online");
        recyclerView.setAdapter(adapter);
        // songs is non-empty here, so the list becomes visible.
        updateEmptyState();
    }

    public void updateEmptyState() {
        // Any song at all shows the list, and errorMessage is not consulted.
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyFrame.setVisibility(View.VISIBLE);
        // Cleared first, so repeated errors replace the old error view instead of stacking views.
        emptyFrame.removeAllViews();
        // The layout follows the message text: the server error layout is the default, and the
        // no-songs and no-internet messages pick their own layouts.
        int layout = R.layout.layout_err_server;
        if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
            layout = R.layout.layout_err_nodata;
        } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            layout = R.layout.layout_err_internet;
        }
        View view = getLayoutInflater().inflate(layout, emptyFrame, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        // Try again reruns the whole fetch, while the other two buttons open the downloaded and
        // local music screens.
        view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> loadSongs());
        view.findViewById(R.id.btn_empty_downloads).setOnClickListener(v -> startActivity(new Intent(this, DownloadActivity.class)));
        view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(v -> startActivity(new Intent(this, OfflineMusicActivity.class)));
        emptyFrame.addView(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the SearchView's default handling, since
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering runs only while the search box is expanded, and adapter is null until
                // songs load, so typing before then does nothing.
                if (adapter != null && !searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow takes the same path as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The order matters: an expanded panel or an open dialog is closed before the screen
        // itself is left.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else if (fromPush) {
            // A screen opened from a push starts MainActivity and finishes itself, instead of just
            // popping.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
