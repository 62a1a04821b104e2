package com.wellalia.rabiulawal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.wellalia.adapter.OfflineSongsAdapter;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.ProgressListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

/**
 * Songs of one playlist on the device (extra item = PlaylistItem): play them, add songs
 * (Add2OfflinePlaylistActivity) or remove some (SelectSongActivity in edit mode).
 */
public class SongByOFFPlaylistActivity extends BaseActivity {

    static final int MENU_ADD = 1, MENU_EDIT = 2;

    PlaylistItem playlist;
    OfflineSongsAdapter adapter;
    ArrayList songs = new ArrayList();
    RecyclerView recyclerView;
    FrameLayout emptyFrame;
    TextView songCount;
    PlaylistDatabase database;
    SongActions helper;
    String queueKey = "offplay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, (FrameLayout) findViewById(R.id.content_frame));
        playlist = (PlaylistItem) getIntent().getSerializableExtra("item");
        queueKey += playlist.getId();
        database = new PlaylistDatabase(this);

        Toolbar playlistToolbar = findViewById(R.id.toolbar_playlist);
        playlistToolbar.setTitle(playlist.getTitle());
        setSupportActionBar(playlistToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        helper = new SongActions(this, new MessageListener() {
            @Override
            public void onMessage(int position, String msg) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                startService(intent);
            }
        });
        findViewById(R.id.pb_song_by_playlist).setVisibility(View.GONE);
        emptyFrame = findViewById(R.id.fl_empty);
        songCount = findViewById(R.id.tv_playlist_no_song);
        recyclerView = findViewById(R.id.rv_song_by_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Picasso.get().load(playlist.getItems().get(3)).placeholder(R.drawable.placeholder_song).into((ImageView) findViewById(R.id.iv_collapse_playlist2));
        findViewById(R.id.iv_playlist_playall).setOnClickListener(v -> play(0));

        adapter = new OfflineSongsAdapter(this, songs, new ProgressListener() {
            @Override
            public void onBegin() {
                updateEmptyState();
            }

            @Override
            public void onProgress(int position) {
                play(position);
            }

            @Override
            public void onError(int position, Exception error, int requestCodeFile, int requestCodeMedia) {
            }
        }, getString(R.string.playlist));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        songs.clear();
        songs.addAll(database.getPlaylistSongs(playlist.getId(), false));
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void play(int position) {
        if (songs.isEmpty()) return;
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

    void updateEmptyState() {
        songCount.setText(songs.size() + " " + getString(R.string.songs));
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
        view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
        view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(v -> startActivity(new Intent(this, OfflineMusicActivity.class)));
        emptyFrame.addView(view);
    }

    private void openAddSongs() {
        Intent intent = new Intent(this, Add2OfflinePlaylistActivity.class);
        intent.putExtra("pid", playlist.getId());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.add_songs);
        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == MENU_ADD) {
            openAddSongs();
            return true;
        } else if (item.getItemId() == MENU_EDIT) {
            Intent intent = new Intent(this, SelectSongActivity.class);
            intent.putExtra("pid", playlist.getId());
            intent.putExtra("type", getString(R.string.edit));
            intent.putExtra("array", songs);
            startActivity(intent);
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
        database.close();
        super.onDestroy();
    }
}
