/*
 * Scans the app's downloads folder off the main thread, matches each file to a download record,
 * and lists the matches with search filtering. onCreateView sets up the views and starts
 * LoadDownloadsTask. The task's onPreExecute clears songs, its background step runs
 * scanDownloadFiles, and its onPostExecute builds the adapter through initAdapter. Tapping a row
 * copies songs into the shared AppConfig play queue under the "download" tag unless the queue
 * already holds them. The search action view filters the adapter once it exists, and a sticky
 * SongItem event refreshes the rows.
 */
package com.wellalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.OfflineSongsAdapter;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.ProgressListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists downloaded tracks whose files sit in the app's external "temp" folder, matched against
 * PlaylistDatabase.getDownloads(). sourceTag "download" is what AppConfig.playQueueSource holds while
 * this list is the active one.
 */
public class SongsByCategoryFragment extends Fragment {
    private FrameLayout emptyView;
    private String sourceTag = "download";
    private RecyclerView songList;
    private SongActions playbackController;
    private PlaylistDatabase musicStore;
    private ArrayList songs;
    private CircularProgressBar loadingBar;
    private SearchView searchView;
    private String emptyMessage = "";
    private OfflineSongsAdapter songAdapter;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false on submit leaves the default SearchView handling, since filtering
            // already happened as the text changed.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // songAdapter is null until the background scan finishes, so text typed before then
            // filters nothing. Filtering is also skipped while searchView.isIconified() returns true.
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(newText);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    /**
     * Runs on the AsyncTask's background thread. Each file in temp is matched to the download
     * whose genre string is its file name before the extension. That item gets the file's path and
     * is appended to songs, so list order follows listFiles() order. Any exception is printed and
     * leaves songs as filled so far.
     */
    private void scanDownloadFiles() {
        try {
            // Loaded once per scan; each file is checked against the records in order until the
            // first match.
            ArrayList infoItemArrayList = musicStore.getDownloads();

            File fileDir = new File(getActivity().getExternalFilesDir("").getAbsolutePath() + File.separator + "temp");
            // listFiles returns null if the folder is missing or unreadable, and then songs stays
            // empty.
            File[] files = fileDir.listFiles();

            if (files != null) {
                for (File file : files) {

                    for (int i = 0; i < infoItemArrayList.size(); i++) {

                        // Example: a record whose getFileName() is "abc" matches "abc.mp3" but not
                        // "abcd.mp3", because the dot is part of the prefix.
                        File savedFile = new File(file.getAbsolutePath());
                        // The genre is the saved file name without ".mp3"; a name that merely
                        // contains it belongs to another download.
                        if (savedFile.getName().startsWith(((TrackItem) infoItemArrayList.get(i)).getFileName() + ".")) {
                            TrackItem infoItem = (TrackItem) infoItemArrayList.get(i);
                            // The record's URL is replaced with the local path, so the queued item
                            // points at the file on disk.
                            infoItem.setUrl(file.getAbsolutePath());
                            songs.add(infoItem);
                            // break stops one file from being claimed by two records. Two files
                            // with the same base name would still add the same record twice.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // musicStore must exist before LoadDownloadsTask runs, because the scan reads the download
        // records from it.
        musicStore = new PlaylistDatabase(getActivity());
        playbackController = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int what, String msg) {
                Intent notiPlay = new Intent(getActivity(), PlayerService.class);
                notiPlay.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(notiPlay);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList();
        loadingBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);

        songList = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // The scan runs on every view creation. songs is cleared in onPreExecute, so a recreated
        // view doesn't duplicate rows.
        new LoadDownloadsTask().execute();
        // Enables the options menu, whose search item is built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Runs on the main thread after the scan, so songs is complete when the adapter receives it;
     * the empty state is settled here too.
     */
    private void initAdapter() {
        songAdapter = new OfflineSongsAdapter(getActivity(), songs, new ProgressListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onError(int uid, Exception error, int position, int id) {

            }

            @Override
            public void onProgress(int position) {

                // When songs is not the active list yet, or the list no longer holds songs as they
                // are now (an earlier visit, a download deleted since), copy it into
                // AppConfig.playQueue and mark "download" as the source before playback starts at
                // position. Later taps skip the copy.
                AppConfig.isOnlineQueue = false;
                if (!AppConfig.playQueueSource.equals(sourceTag) || !AppConfig.playQueue.equals(songs)) {

                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = sourceTag;
                    AppConfig.isQueueChanged = true;
                    try {
                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Stored before SongActions.showInterstitialAd runs, which receives the same
                // position.
                AppConfig.playPosition = position;
                playbackController.showInterstitialAd(position, "");
            }
        }, "downloads");
        songList.setAdapter(songAdapter);

        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first removes any items already in the menu, so only the items from menu_search
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);

        MenuItemCompat.setShowAsAction(menuItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // searchView is assigned only here, and queryListener reads it, so it is set whenever that
        // listener can fire.
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void onDestroy() {

        // musicStore exists once the view has been created, the adapter's store only once the
        // scan has ended.
        if (musicStore != null) {
            musicStore.close();
        }
        if (songAdapter != null) {
            songAdapter.releaseDatabase();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(SongItem msg) {


        // Before the scan ends there is no adapter, so the event is only consumed.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        EventBusHelper.getBus().removeStickyEvent(msg);
    }

    public void updateEmptyState() {
        // With at least one matched file the list shows; otherwise the no-data view is rebuilt
        // from scratch.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {

            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView;

            customView = inflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) customView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);

            // Retry and the downloads shortcut are hidden here; only the offline-library button
            // stays active.
            customView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            customView.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

            customView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gotoLibrary = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(gotoLibrary);
                }
            });
            emptyView.addView(customView);
        }
    }

    // scans the downloaded files in background
    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        /**
         * Called from doInBackground. This helper and showResults are plain methods that the
         * AsyncTask callbacks delegate to.
         */
        protected String scanInBackground(String... args) {
            scanDownloadFiles();
            return null;
        }

        protected void showResults(String result) {

            // The fragment can be detached while the scan runs. In that case the adapter is not
            // built and the views are left alone.
            if (getActivity() != null) {
                initAdapter();
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the scan, so songs is empty when the background
            // thread starts adding to it.
            songs.clear();
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... jParams) {
            return scanInBackground(jParams);
        }

        @Override
        protected void onPostExecute(String result) {
            showResults(result);
        }
    }
}
