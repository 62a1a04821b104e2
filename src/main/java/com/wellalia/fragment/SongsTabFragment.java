/*
 * Shows the device's songs in a tab. onCreateView sets up the list and starts LoadSongsTask, which
 * fills AppConfig.deviceSongs off the UI thread when it is empty and then builds the
 * OfflineSongsAdapter. A tap goes through the adapter's ProgressListener, which points the shared
 * AppConfig play queue at the device songs before calling SongActions. The fragment listens on the
 * event bus between onStart and onStop so it can redraw rows when the song changes. It also
 * forwards activity results, so the adapter receives the answer to a delete permission request.
 */
package com.wellalia.fragment;

import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.IntentSender;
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
import com.wellalia.interfaces.ProgressListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The songs tab of the music library: the device's songs from MediaStore, kept in
 * AppConfig.deviceSongs, filtered as the user types. A tap plays the list from that song.
 */
public class SongsTabFragment extends Fragment {

    /**
     * Marks the play queue as filled from this tab; onProgress compares it with
     * AppConfig.playQueueSource to decide whether to rebuild the queue.
     */
    private String sourceTag = "local";
    private RecyclerView songList;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private SearchView searchView;
    private OfflineSongsAdapter songAdapter;
    private SongActions helper;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // songAdapter is null until LoadSongsTask finishes, so typing before then does
            // nothing. searchView is set before this listener is attached, and an iconified search
            // view does not filter.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
            }
            // Returning true tells the SearchView the change was handled.
            return true;
        }
    };

    /** The position is not used: the tab is always the device songs. */
    public static SongsTabFragment newInstance(int position) {
        return new SongsTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // The lambda ignores its position and type and only sends ACTION_PLAY to PlayerService;
        // onProgress sets AppConfig.playQueue and playPosition before calling into helper.
        helper = new SongActions(getActivity(), (position, type) -> {
            Intent intent = new Intent(getActivity(), PlayerService.class);
            intent.setAction(PlayerService.ACTION_PLAY);
            getActivity().startService(intent);
        });
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        songList = view.findViewById(R.id.rv_song_by_cat);
        songList.setLayoutManager(new LinearLayoutManager(getActivity()));
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Runs after the views are found, because execute calls onPreExecute at once and it
        // changes their visibility.
        new LoadSongsTask().execute();
        // Without this, onCreateOptionsMenu is not called and the search view never exists.
        setHasOptionsMenu(true);
        return view;
    }

    private void setupAdapter() {
        songAdapter = new OfflineSongsAdapter(getActivity(), AppConfig.deviceSongs, new ProgressListener() {
            @Override
            public void onBegin() {
                updateEmptyState();
            }

            @Override
            public void onProgress(int position) {
                AppConfig.isOnlineQueue = false;
                // The queue is rebuilt only when it came from another source, so a second tap in
                // this tab keeps the queue and only moves the position.
                if (!AppConfig.playQueueSource.equals(sourceTag)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(AppConfig.deviceSongs);
                    AppConfig.playQueueSource = sourceTag;
                    AppConfig.isQueueChanged = true;
                    // Posted sticky so a subscriber that registers later still sees the queue
                    // change; the PlaylistItem is built from empty strings and null.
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
                        // Starting the consent screen from the fragment sends the answer to this
                        // fragment's onActivityResult, with requestCodeMedia.
                        startIntentSenderForResult(((RecoverableSecurityException) error).getUserAction().getActionIntent().getIntentSender(),
                                requestCodeMedia, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, sourceTag);
        songList.setAdapter(songAdapter);
        updateEmptyState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (songAdapter != null) {
            // songAdapter is null until LoadSongsTask has finished.
            songAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu, so the tab shows only its search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    public void updateEmptyState() {
        // Reads AppConfig.deviceSongs, not the filtered rows, so an empty search result does not
        // bring up this message.
        if (AppConfig.deviceSongs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        songList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Removes the previous message, so repeated calls do not stack layouts.
        emptyView.removeAllViews();
        View layout = getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyView, false);
        ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
        // Only the downloads button stays: there is no network load to retry.
        layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        layout.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
        layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(v -> startActivity(new Intent(getActivity(), DownloadActivity.class)));
        emptyView.addView(layout);
    }

    @Override
    public void onDestroy() {
        if (songAdapter != null) {
            // songAdapter stays null if loading never finished.
            songAdapter.releaseDatabase();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the latest sticky SongItem at once, so a change made while the
        // fragment was stopped still redraws the rows.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /** Redraws the rows when the playing song changes. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(SongItem songItem) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again on the next register.
        EventBusHelper.getBus().removeStickyEvent(songItem);
    }

    /** Reads the device songs once; later tabs reuse AppConfig.deviceSongs. */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Skips MediaStore when an earlier load already filled the shared list.
            if (AppConfig.deviceSongs.isEmpty()) {
                helper.loadSongsFromMediaStore();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // getActivity is null once the fragment is detached, and setupAdapter needs the
            // activity for the adapter and the views.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
