/*
 * Searches an online song catalogue for a submitted query and shows the matches in a paged list,
 * with error layouts and native ads mixed in. Submitting in the search view resets the paging
 * state, stores the encoded query in AppConfig, cancels any running task and calls fetchSongs.
 * fetchSongs runs a SongListTask whose listener appends each page, advances page and goes through
 * refreshList to setupAdapter. Scrolling near the end asks for further pages, guarded by loading
 * and noSongsFound. Tapping a song copies the list into the shared AppConfig play queue and starts
 * PlayerService, and the fragment listens on the event bus between onStart and onStop.
 */
package com.wellalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.wellalia.adapter.SongAdapter;
import com.wellalia.asyncTask.SongListTask;
import com.wellalia.interfaces.ListSyncListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EndlessScrollListener;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongSearchFragment extends Fragment {

    /**
     * Created in onCreateView; it answers the online and ad checks, builds the request and shows
     * the auth dialogs.
     */
    private SongActions connectionHelper;
    /**
     * The same list object is handed to the adapter, so pages appended in onResult appear after
     * notifyDataSetChanged without building a new adapter.
     */
    private ArrayList songs;
    private RecyclerView recyclerView;
    /**
     * Written to AppConfig.playQueueSource when a tap builds the queue, and compared in onResult
     * to tell whether the playing queue came from this list.
     */
    private String sourceTag = "searchsong";
    private SongAdapter adapter;
    /**
     * Next page to request: starts at 1, grows only after a non-empty page arrives, and goes back
     * to 1 on a new search or a new view.
     */
    private int page = 1;
    /**
     * Holds one of three string resources; updateEmptyState compares its text against them to pick
     * the error layout.
     */
    private String errorMessage;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * noSongsFound stops paging after an empty page; refreshing marks a next-page load, so
     * setupAdapter notifies instead of rebuilding; loading guards the request in flight.
     */
    private Boolean noSongsFound = false, refreshing = false, loading = false;
    /**
     * Kept so that a new search can cancel the request still running.
     */
    private AsyncTask task;

    private void loadNativeAd() {

        // Ads need the helper's consent and at least ten songs. setupAdapter calls this only when
        // refreshing is false, that is after the first page of a search.
        if (connectionHelper.shouldShowAd(getActivity()) && songs.size() >= 10) {

            // The network is picked by the AppConfig.interstitialAdNetwork string; any other value
            // falls to default and loads no ads.
            switch (AppConfig.interstitialAdNetwork) {
                case "Admob": {
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    try {
                                        adapter.addAdmobNativeAd(nativeAd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .build();
                    // Asks for up to five native ads; the listener runs once per loaded ad and
                    // hands it to the adapter, printing any exception.
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                    break;
                }
                case "StartApp": {
                    final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    // Asks for three StartApp native ads with their images downloaded; on success
                    // the whole batch goes to the adapter if one exists.
                    nativeAd.loadAd(new NativeAdPreferences()
                                    .setAdsNumber(3)
                                    .setAutoBitmapDownload(true)
                                    .setPrimaryImageSize(2),
                            new AdEventListener() {
                                @Override
                                public void onReceiveAd(Ad ad) {
                                    if (adapter != null) {
                                        adapter.addStartAppNativeAds(nativeAd.getNativeAds());
                                    }
                                }

                                @Override
                                public void onFailedToReceiveAd(Ad ad) {
                                }
                            });
                    break;
                }
                case "Zenvovel":
                case "AppLovins MAX":
                    // For these two networks nothing is loaded here; the adapter is only switched
                    // to show native ads.
                    adapter.setNativeAdsEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void fetchSongs() {

        // When offline no request is made: the internet error layout is shown and loading is
        // cleared so a later scroll can try again.
        if (connectionHelper.isOnline()) {

            ListSyncListener listSyncListener = new ListSyncListener() {
                @Override
                public void onResult(String result, String response, String message, ArrayList results) {

                    if (getActivity() != null) {

                        // Result "1" means the request went through; any other value shows the
                        // server error layout.
                        if (result.equals("1")) {

                            // Response -1 or -2 is an auth failure: -2 opens the invalid-user
                            // dialog, -1 an unauthorized alert with the server message, and the
                            // list is left as it was.
                            if (response.equals("-1") || response.equals("-2")) {
                                if (response.equals("-2")) {
                                    connectionHelper.showInvalidUserDialog(message);
                                } else {
                                    connectionHelper.showAlert(getString(R.string.error_unauth_access), message);
                                }
                            } else {
                                // An empty page stops paging. The error layout only shows while
                                // songs is empty: after page 3 returns nothing, the songs of pages
                                // 1 and 2 stay visible.
                                if (results.size() == 0) {
                                    noSongsFound = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyState();
                                } else {

                                    songs.addAll(results);

                                    // Only during paging, and only when AppConfig.playQueueSource equals
                                    // sourceTag, is the shared playQueue list refilled with the
                                    // grown list.
                                    if (refreshing && AppConfig.playQueueSource.equals(sourceTag)) {

                                        // Clearing and then adding keeps the queue equal to the
                                        // grown list in the same order.
                                        AppConfig.playQueue.clear();
                                        AppConfig.playQueue.addAll(songs);

                                        try {
                                            // A sticky PlaylistItem with empty fields tells
                                            // subscribers that the queue changed; failures are
                                            // only printed.
                                            EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                    // Advanced only after a non-empty page, so after page 1
                                    // arrives with results, the next request uses page=2.
                                    page++;
                                    // On the first page this builds the adapter; on later pages,
                                    // with refreshing true, it only notifies it.
                                    refreshList();

                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }

                        // Reached on every branch while the fragment is attached, so the spinner
                        // hides and the next scroll may load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the list only when nothing is loaded yet; later pages
                    // keep the list on screen.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            };

            // The request carries the page, AppConfig.searchQuery, the type "songs" and the user
            // id from PrefsStore; the remaining arguments are empty.
            task = new SongListTask(listSyncListener,
                    connectionHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/search_single", page, "", "", AppConfig.searchQuery, "songs", "", "", "", "", "",
                            "", "", "", "",
                            new PrefsStore(getActivity()).getUid(),
                            "", null));
            // The same endpoint with "?page=" and the current page number appended is passed to
            // execute.
            task.execute(new String[]{"https://musicapp.example/online_mp3_app/api/v1/search_single".concat("?page=").concat(String.valueOf(page))});

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }

    }

    /**
     * Single entry point used by the search submit, the scroll listener and the try-again button.
     */
    private void reload() {
        fetchSongs();
    }

    private void setupAdapter() {

        // With refreshing false a new adapter is built over songs and attached, then the empty
        // state is updated and ads are loaded; otherwise the existing adapter is only notified.
        if (!refreshing) {
            //set the adapter
            this.adapter = new SongAdapter(getActivity(), songs, new PlaybackListener() {
                @Override
                public void onItemSelected(int position) {
                    // Marks the shared queue as one built from online results.
                    AppConfig.isOnlineQueue = true;

                    // The whole current list is copied into AppConfig.playQueue and the tapped
                    // position is stored before the player service is started with ACTION_PLAY.
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = sourceTag;
                    AppConfig.playPosition = position;
                    // Flags that the queue was replaced, so the player side can tell it apart from
                    // an unchanged queue.
                    AppConfig.isQueueChanged = true;

                    try {
                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The service is started only after the queue, source, position and flags are
                    // set above.
                    Intent mediaIntent = new Intent(getActivity(), PlayerService.class);
                    mediaIntent.setAction(PlayerService.ACTION_PLAY);
                    getActivity().startService(mediaIntent);
                }

                @Override
                public void onComplete() {
                }
            }, "online");

            recyclerView.setAdapter(adapter);
            updateEmptyState();
            loadNativeAd();

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void refreshList() {
        setupAdapter();
    }

    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Old content is removed first, so repeated calls never stack several error layouts.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;

            // The layout is chosen by comparing errorMessage with the three strings: offline sets
            // err_internet_not_conn, which selects layout_err_internet.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            // Each of the three layouts is expected to hold the message text and the three buttons
            // under the same ids.
            TextView emptyMessage = (TextView) v.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);

            View btnTryAgain = v.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries with the current page and refreshing state, so a failed next page is
                    // requested again.
                    reload();
                }
            });

            View btnDownloads = v.findViewById(R.id.btn_empty_downloads);
            btnDownloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent iDownloads = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(iDownloads);

                }
            });

            View btnLibrary = v.findViewById(R.id.btn_empty_music_lib);
            btnLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent iLibrary = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(iLibrary);

                }
            });

            emptyView.addView(v);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host put there before the search menu is inflated.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search view collapses back into its icon when closed.
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(queryListener);

    }

    /**
     * Attached to the search view in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {

            // Typing does nothing; a submitted query starts the search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {

            if (connectionHelper.isOnline()) {

                // A new query starts over: page one, a new adapter and paging enabled again.
                page = 1;
                refreshing = false;
                noSongsFound = false;

                // Only spaces are encoded: "ya nabi" becomes "ya%20nabi"; other characters are
                // stored unchanged.
                AppConfig.searchQuery = newText.replace(" ", "%20");

                // The list is emptied and the adapter notified so that old results vanish before
                // the new ones arrive.
                songs.clear();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // the answer still due for the old query is dropped
                if (task != null) {
                    // cancel(true) also lets the running request be interrupted.
                    task.cancel(true);
                }

                reload();

            } else {
                // Offline, only a toast is shown and the current results and state stay as they
                // were.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }

            // Returning true marks the submission as handled by this listener.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container,
                false);

        // Helpers and the song list are rebuilt with each new view.
        this.connectionHelper = new SongActions(getActivity());

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));

        this.songs = new ArrayList<>();
        // a new view lists again from the first page
        page = 1;
        // Only these two flags are reset here; loading keeps its value.
        noSongsFound = refreshing = false;

        this.emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        this.progressBar = (CircularProgressBar) rootView
                .findViewById(R.id.pb_song_by_cat);
        this.recyclerView = (RecyclerView) rootView
                .findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(llm);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row changes do not change the RecyclerView's own size, so layout passes can skip
        // measuring it.
        this.recyclerView.setHasFixedSize(true);

        this.recyclerView.addOnScrollListener(new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The loading flag keeps one page request in flight at a time. It is cleared in
                // onResult or offline, so further scroll events are ignored until the current page
                // answers. Once an empty page sets noSongsFound, paging stops until a new search.
                if (!noSongsFound && !loading) {
                    loading = true;
                    // A zero delay runs the load on a later pass of the main loop, outside the
                    // scroll callback; refreshing is set there so onResult treats it as paging.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            reload();
                        }
                    }, 0);
                }
            }
        });

        // The first page is requested at once, with whatever query AppConfig.searchQuery holds at
        // that moment.
        fetchSongs();

        // Needed so that onCreateOptionsMenu is called and the search view appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The adapter is released only if it was ever built.
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so sticky events posted while stopped
        // are delivered on the next start.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(SongItem songItem) {
        if (adapter != null) adapter.notifyDataSetChanged();
        // After rebinding the rows the sticky event is removed, so it is not delivered again on
        // the next registration.
        EventBusHelper.getBus().removeStickyEvent(songItem);
    }
}
