package com.wellalia.rabiulawal;

import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wellalia.adapter.OfflineSongsAdapter;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.ProgressListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

/**
 * Songs on the device of one artist or album (extras type, id = MediaStore id, name), taken from
 * the device songs in AppConfig.deviceSongs.
 */
public class SongByOfflineActivity extends BaseActivity {

    OfflineSongsAdapter adapter;
    ArrayList songs = new ArrayList();
    RecyclerView recyclerView;
    FrameLayout emptyFrame;
    SongActions helper;
    String queueKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, (FrameLayout) findViewById(R.id.content_frame));

        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        queueKey = "off" + type + id;

        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new SongActions(this, new MessageListener() {
            @Override
            public void onMessage(int position, String msg) {
                Intent intent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                startService(intent);
            }
        });
        findViewById(R.id.pb_song_by_cat).setVisibility(View.GONE);
        emptyFrame = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (AppConfig.deviceSongs.isEmpty()) {
            helper.loadSongsFromMediaStore();
        }
        // device songs keep the artist name in getArtist() and the album art uri in getImage()
        String albumArt = type.equals(getString(R.string.albums)) ? helper.albumArtUri(Long.parseLong(id)).toString() : null;
        for (Object song : AppConfig.deviceSongs) {
            TrackItem track = (TrackItem) song;
            if (albumArt != null ? albumArt.equals(track.getImage()) : name.equals(track.getArtist())) {
                songs.add(track);
            }
        }

        adapter = new OfflineSongsAdapter(this, songs, new ProgressListener() {
            @Override
            public void onBegin() {
                updateEmptyState();
            }

            @Override
            public void onProgress(int position) {
                AppConfig.isOnlineQueue = false;
                if (!AppConfig.playQueueSource.equals(queueKey)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = queueKey;
                    AppConfig.isQueueChanged = true;
                    EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                }
                AppConfig.playPosition = position;
                helper.showInterstitialAd(position, "");
            }

            @Override
            public void onError(int position, Exception error, int requestCodeFile, int requestCodeMedia) {
                // Another app's song may only be deleted once the user allows it; the answer
                // comes back to onActivityResult.
                if (error instanceof RecoverableSecurityException) {
                    try {
                        startIntentSenderForResult(((RecoverableSecurityException) error).getUserAction().getActionIntent().getIntentSender(),
                                requestCodeMedia, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, type);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyFrame.setVisibility(View.VISIBLE);
        emptyFrame.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyFrame, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
        view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
        view.findViewById(R.id.btn_empty_downloads).setOnClickListener(v -> startActivity(new Intent(this, DownloadActivity.class)));
        emptyFrame.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        adapter.releaseDatabase();
        super.onDestroy();
    }
}
