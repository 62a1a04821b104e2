/*
 * Lists the songs the user has downloaded, lets the user filter that list, and starts playback of
 * a tapped song from a queue built from it. onCreate builds the views and asks appHelper for audio
 * permission, using AppConfig.adTypeNative as the request code. If permission is granted at once,
 * or later in onRequestPermissionsResult, ScanTask clears downloadedSongs and shows the progress
 * bar. It then fills the list off the main thread through loadDownloadedSongs, builds the adapter,
 * and shows either the list or the empty view. A tap copies the list into the static AppConfig
 * play queue, sets the play position and calls showInterstitialAd. Whenever appHelper calls back
 * with a message, PlayerService is started with action.ACTION_PLAY.
 */
package com.wellalia.rabiulawal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.OfflineSongsAdapter;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.ProgressListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {

    private SearchView searchView;
    private OfflineSongsAdapter adapter;
    private String emptyMessage = "";
    /**
     * Tag written to AppConfig.playQueueSource, so a tap can tell whether the shared queue already
     * came from this screen.
     */
    private String category = "download";
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;

    private SongActions appHelper;
    private PlaylistDatabase songDatabase;

    /**
     * Raw list of TrackItem objects: ScanTask clears it on the main thread and fills it in the
     * background, and the adapter and the empty view read it afterwards.
     */
    private ArrayList downloadedSongs;

    /**
     * Rebuilds downloadedSongs from the files in the "temp" folder under the app's external files
     * directory. A file is kept only if its name contains the getFileName() value of a saved
     * download, and the first such download wins. If the folder is missing, listFiles() returns
     * null and the list stays empty. An exception stops the scan but keeps the entries already
     * added.
     */
    private void loadDownloadedSongs() {
        try {
            ArrayList savedSongs = songDatabase.getDownloads();
            File[] files = new File(getExternalFilesDir("").getAbsolutePath() + File.separator + "temp").listFiles();
            if (files == null) {
                return;
            }
            for (final File file : files) {
                // Saved downloads are tried in order, and the break stops at the first match, so
                // each file is added at most once. For example, a saved name "abc" matches
                // "abc.mp3" but not "abcd.mp3", because "abcd.mp3" does not start with "abc.".
                for (int i = 0; i < savedSongs.size(); i++) {
                    String fName = new File(file.getAbsolutePath()).getName();
                    // The genre is the saved file name without ".mp3"; a name that merely contains
                    // it belongs to another download.
                    if (fName.startsWith(((TrackItem) savedSongs.get(i)).getFileName() + ".")) {
                        TrackItem songsModel = (TrackItem) savedSongs.get(i);
                        // The saved track's URL is overwritten with the local file's absolute path
                        // before that same object is added.
                        songsModel.setUrl(file.getAbsolutePath());
                        downloadedSongs.add(songsModel);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        // Only onProgress acts, and its position becomes AppConfig.playPosition; onBegin and
        // onError are left empty.
        adapter = new OfflineSongsAdapter(this, downloadedSongs, new ProgressListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(int position) {

                // AppConfig.isOnlineQueue is cleared on every tap, whether or not the queue is
                // rebuilt below.
                AppConfig.isOnlineQueue = false;

                // The shared AppConfig list is swapped for this screen's songs when another
                // category owns it or it no longer holds downloadedSongs as they are now (an
                // earlier visit, or a download deleted since). Repeat taps otherwise reuse it.
                if (!AppConfig.playQueueSource.equals(category) || !AppConfig.playQueue.equals(downloadedSongs)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(downloadedSongs);
                    AppConfig.playQueueSource = category;
                    // isQueueChanged and the empty PlaylistItem event both signal a rebuilt queue;
                    // neither happens when the existing queue is reused.
                    AppConfig.isQueueChanged = true;
                    try {
                        // Exceptions from the posted event are caught, so the tap still goes on to
                        // showInterstitialAd.
                        EventBusHelper.getBus().post(new PlaylistItem("", "", null));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The position indexes into the queue just checked against downloadedSongs, so a
                // reused queue still gets the newly tapped position.
                AppConfig.playPosition = position;
                appHelper.showInterstitialAd(position, "");
            }

            @Override
            public void onError(int id, Exception error, int index, int position) {
            }
        }, "downloads");
        recyclerView.setAdapter(adapter);
        // Called here because the adapter exists only once the scan is done; it shows either the
        // list or the empty message.
        updateEmptyView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        // The screen's layout is inflated into content_frame, which must already exist once
        // super.onCreate has run.
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frameLayout);

        toolbar.setTitle(getString(R.string.downloads));

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        songDatabase = new PlaylistDatabase(this);
        appHelper = new SongActions(this, new MessageListener() {
            @Override
            public void onMessage(int messageId, String from) {

                Intent playerIntent = new Intent(DownloadActivity.this, PlayerService.class);
                playerIntent.setAction("action.ACTION_PLAY");
                startService(playerIntent);

            }
        });
        emptyMessage = getString(R.string.err_no_songs_found);
        // Created before any ScanTask can run, because onPreExecute clears this list and the scan
        // adds to it.
        downloadedSongs = new ArrayList();
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyLayout = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The same AppConfig.adTypeNative value is checked as the request code in
        // onRequestPermissionsResult; when permission is not yet granted, the scan waits for that
        // callback.
        if (appHelper.requestAudioPermission(AppConfig.adTypeNative)) {
            new ScanTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing does not filter while the scan is still running (the adapter is null) or
            // while the search view is collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView; filtering happens as the text
            // changes instead.
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Both releases share one try, so if close throws, the adapter's database is not
            // released.
            songDatabase.close();
            if (adapter != null) {
                adapter.releaseDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == AppConfig.adTypeNative) {
            boolean isGranted = false;
            // Only the first grant result counts; an empty result or a denial shows the toast, and
            // no scan runs.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                    new ScanTask().execute();
                }
            }
            if (!isGranted) {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    class ScanTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Clearing on the main thread before the background step lets a second scan start from
            // an empty list.
            downloadedSongs.clear();
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        // Runs in background
        protected String scanInBackground(String... args) {
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected String doInBackground(String... strings) {
            return scanInBackground(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread
            onScanFinished(s);
        }

        protected void onScanFinished(String s) {
            try {
                // A new adapter is made on every scan; if building it throws, the progress bar
                // stays visible.
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateEmptyView() {
        if (downloadedSongs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old empty views are removed first, so repeated calls do not stack copies.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // The retry and downloads buttons are hidden, and the music library button gets a
            // handler that opens OfflineMusicActivity.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DownloadActivity.this, OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyLayout.addView(emptyView);
        }

    }

}
