/*
 * Lets the user pick where to take songs from for the playlist whose id arrives in the "pid"
 * extra. The choices are local songs, recent songs, or one of the stored playlists shown in a
 * two-column grid. Each choice opens SelectSongActivity with that id and a "type" extra; a
 * playlist tap also adds "play_id". The grid list is reloaded from the database on every resume
 * after the first. When no playlists exist, an inflated message points to DownloadActivity
 * instead.
 */
package com.wellalia.rabiulawal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.MyPlaylistAdapter;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {

    MyPlaylistAdapter adapter;
    /**
     * This is a raw list, and each element is cast to PlaylistItem when a grid cell is tapped.
     */
    ArrayList playlists;
    RecyclerView playlistRecycler;

    Toolbar toolbar;

    PlaylistDatabase database;
    SongActions appHelper;

    FrameLayout emptyContainer;
    String playlistId = "";
    /**
     * Skips the first onResume, because onCreate has just loaded the same list.
     */
    Boolean resumed = false;

    LinearLayout localSongsButton;
    LinearLayout recentSongsButton;

    /**
     * This is called from onCreate after the adapter is attached. It swaps the grid for the
     * inflated empty message when there are no playlists.
     */
    private void updateEmptyState() {

        if(playlists.size() > 0){
            emptyContainer.setVisibility(View.GONE);
            playlistRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistRecycler.setVisibility(View.GONE);
            // Clearing first keeps repeated calls from stacking several copies of the message.
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the stub's own root layout params are dropped. The annotation
            // silences the lint warning about this.
            @SuppressLint("InflateParams") View stubView = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView textView = stubView.findViewById(R.id.tv_empty_msg);
            textView.setText(getString(R.string.err_no_playlist_found));
            // The retry and music-library buttons are hidden, so downloads is the only action
            // left.
            stubView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            stubView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Add2OfflinePlaylistActivity.this, DownloadActivity.class);
                    startActivity(intent);
                }
            });
            stubView.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(stubView);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);

        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        // That null is then passed on as "pid".
        playlistId = getIntent().getStringExtra("pid");

        database = new PlaylistDatabase(this);
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());

        toolbar = findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playlists = new ArrayList();
        playlists.addAll(database.getPlaylists(false));

        emptyContainer = findViewById(R.id.fl_empty);
        localSongsButton = findViewById(R.id.ll_local);
        recentSongsButton = findViewById(R.id.ll_recent);

        playlistRecycler = findViewById(R.id.rv_add_2_offplay);
        // Two playlists per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setNestedScrollingEnabled(false);

        localSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                // "type" holds the localized text of R.string.songs, so its value changes with the
                // device language.
                intent.putExtra("type", getString(R.string.songs));
                startActivity(intent);
            }
        });

        recentSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.recent));
                startActivity(intent);
            }
        });

        adapter = new MyPlaylistAdapter(this, playlists, new PlaybackListener() {
            @Override
            public void onItemSelected(int position) {

                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.playlist));
                // The position indexes the same list the adapter shows, which holds its place
                // because onResume refills this list in place.
                intent.putExtra("play_id", ((PlaylistItem) playlists.get(position)).getId());

                startActivity(intent);

            }

            @Override
            public void onComplete() {

            }
        }, false);

        playlistRecycler.setAdapter(adapter);

        updateEmptyState();

        LinearLayout adView = findViewById(R.id.ll_adView);
        appHelper.createBannerAd(adView);

    }

    @Override
    public void onDestroy() {

        // The adapter keeps its own database handle, so both are closed. A failure is printed and
        // super.onDestroy still runs.
        try {
            database.close();
            if(adapter != null){
                adapter.closeDatabase();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // This picks up playlists added or removed while SelectSongActivity or DownloadActivity
        // was in front.
        if(resumed) {
            playlists.clear();
            playlists.addAll(database.getPlaylists(false));
            adapter.notifyDataSetChanged();
        } else {
            resumed = true;
        }
        super.onResume();
    }
}
