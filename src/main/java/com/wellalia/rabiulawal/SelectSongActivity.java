/*
 * Shows a checkable list of songs and then adds the checked ones to a playlist or removes them.
 * The "type" extra picks the source in onCreate: recent songs, a playlist's songs, a passed list
 * in edit mode, or device songs. SelectableSongAdapter tracks the checks and reports each one
 * through onItemSelected, which updates the count in the title. The menu checkbox toggles every
 * row. onAddClick writes the selection to PlaylistDatabase and closes the screen. showEmptyState
 * swaps in an error layout when the list is empty, and onDestroy closes the database.
 */
package com.wellalia.rabiulawal;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.SelectableSongAdapter;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {
    TextView addButton;
    Toolbar toolbar;
    RecyclerView songList;
    SelectableSongAdapter adapter;
    PlaylistDatabase songDatabase;
    ArrayList<TrackItem> songs;
    SongActions appHelper;
    CheckBox selectAllBox;
    /**
     * These defaults are overwritten from the intent. The "type" extra must be present, because a
     * missing extra gives null and the equals calls on type would throw.
     */
    String playlistId = "", type = "", playId = "";
    FrameLayout emptyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);

        playlistId = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        // The "play_id" extra is read only for the playlist type. Otherwise playId stays empty.
        if (type.equals(getString(R.string.playlist))) playId = getIntent().getStringExtra("play_id");
        songDatabase = new PlaylistDatabase(this);
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarTransparent(getWindow());

        toolbar = findViewById(R.id.toolbar_select);
        // The title starts at zero and is rewritten after every selection change.
        toolbar.setTitle("0 " + getString(R.string.selected));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton = findViewById(R.id.tv_select_add);
        addButton.setTypeface(addButton.getTypeface(), Typeface.BOLD);
        emptyContainer = findViewById(R.id.fl_empty);

        songs = new ArrayList<>();
        // songs is a new list, so changes to it never alter the source list. The recent source
        // passes AppConfig.recentSongsLimit. Edit mode reads the Serializable "array" extra and
        // relabels the button to remove. Any other type copies AppConfig.deviceSongs.
        if (type.equals(getString(R.string.recent))) {
            songs.addAll(songDatabase.getRecentSongs(false, AppConfig.recentSongsLimit));
        } else if (type.equals(getString(R.string.playlist))) {
            songs.addAll(songDatabase.getPlaylistSongs(playId, false));
        } else if (type.equals(getString(R.string.edit))) {
            // An unchecked cast: the "array" extra must be an ArrayList of TrackItem. A missing
            // extra makes addAll throw.
            songs.addAll((ArrayList<TrackItem>) getIntent().getSerializableExtra("array"));
            addButton.setText(getString(R.string.remove));
        } else {
            songs.addAll(AppConfig.deviceSongs);
        }

        songList = findViewById(R.id.rv_select);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        // onComplete is left empty. Only selection changes matter here, and each one rewrites the
        // title with the adapter's current count.
        adapter = new SelectableSongAdapter(this, songs, new PlaybackListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onItemSelected(int position) {
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
            }
        });

        addButton.setOnClickListener(this::onAddClick);
        songList.setAdapter(adapter);
        // Runs once after loading, because the list is never reloaded on this screen.
        showEmptyState();
    }

    private void onAddClick(View v) {
        ArrayList<TrackItem> selectedSongs = adapter.getSelectedSongs();
        // An empty selection shows a prompt and keeps the screen open. Otherwise each song is
        // handled in list order.
        if (selectedSongs.size() > 0) {
            for (int i = 0; i < selectedSongs.size(); i++) {
                if (!type.equals(getString(R.string.edit))) {
                    // In add modes each song is inserted under playlistId. In edit mode it is
                    // deleted by its own id, and playlistId is not passed.
                    songDatabase.insertPlaylistSong(selectedSongs.get(i), playlistId, false);
                } else {
                    songDatabase.deletePlaylistSong(selectedSongs.get(i).getId(), false);
                }
            }
            finish();
        } else {
            Toast.makeText(this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
        }
    }

    private void showEmptyState() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            // Clearing the container first keeps a repeated call from stacking a second copy of
            // the empty layout.
            emptyContainer.removeAllViews();
            View emptyLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView msgText = emptyLayout.findViewById(R.id.tv_empty_msg);
            msgText.setText(getString(R.string.err_no_songs_found));
            // The retry button is hidden. The downloads and music-library buttons open those
            // screens.
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.findViewById(R.id.btn_empty_downloads).setOnClickListener(this::openDownloads);
            emptyLayout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(this::openOfflineMusic);
            emptyContainer.addView(emptyLayout);
        }
    }

    private void openDownloads(View view) {
        startActivity(new Intent(this, DownloadActivity.class));
    }

    private void openOfflineMusic(View view) {
        startActivity(new Intent(this, OfflineMusicActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        // The menu item's action view must be a CheckBox, or this cast throws.
        selectAllBox = (CheckBox) menu.findItem(R.id.menu_cb).getActionView();
        selectAllBox.setOnCheckedChangeListener(this::onSelectAllChanged);
        return super.onCreateOptionsMenu(menu);
    }

    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        // Checks or clears every row, then refreshes the count in the title, because selectAll
        // does not go through onItemSelected.
        adapter.selectAll(isChecked);
        getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A failed close is only printed, so super.onDestroy still runs.
        try {
            songDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
