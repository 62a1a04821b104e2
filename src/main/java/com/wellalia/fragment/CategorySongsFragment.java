/*
 * Shows the songs of one home collection, chosen by the "id" fragment argument, and starts online
 * playback when one is tapped. onCreateView builds the SongActions client and calls loadSongs.
 * loadSongs runs a SongListTask that reports to a ListSyncListener, which appends results to songs
 * and calls setupAdapter, or shows an error view through setMessage and showEmptyState. The
 * MessageListener given to SongActions loads songs into the shared AppConfig play queue and starts
 * PlayerService. Between onStart and onStop the fragment is registered on the event bus, so sticky
 * SongItem events redraw the rows.
 */
package com.wellalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategorySongsFragment extends Fragment {

    /**
     * Checks connectivity, builds requests, shows alerts and ads. It is created in onCreateView
     * together with the listener that starts playback.
     */
    private SongActions apiClient;
    private SongAdapter songAdapter;
    /**
     * The list shown by the adapter and copied into the play queue. Each successful load appends
     * to it with addAll.
     */
    private ArrayList songs;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * Must be set before showEmptyState runs with an empty list, because that method compares it
     * with three error strings to choose a layout.
     */
    private String message;
    /**
     * cacheKey starts as "homesec" and gets the collection id appended, e.g. "7" gives "homesec7".
     * Comparing it with AppConfig.playQueueSource tells whether the play queue already holds this list.
     */
    private String collectionId = "", cacheKey = "homesec";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that entries added by the host or by other fragments are
        // not inflated twice next to the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Handles search only when the query is submitted. Typing does nothing.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning true consumes each text change, so nothing runs per keystroke.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // The search screen reads the query from this static field. Only spaces are encoded:
            // "rock pop" becomes "rock%20pop".
            AppConfig.searchQuery = s.replace(" ", "%20");

            Fragment fragment = new SongSearchFragment();
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hide the fragment currently on top of the back stack
            ft.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
            ft.add(R.id.fragment, fragment, getString(R.string.search));
            ft.addToBackStack(getString(R.string.search));
            ft.commit();
            // Returning false leaves the SearchView's default submit handling in place after the
            // transaction is committed.
            return false;
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view lookup below must run against this inflated root before loadSongs, whose
        // callbacks change the visibility of these views.
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        apiClient = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {

                // Marks the queue as streamed, whether or not it is replaced below.
                AppConfig.isOnlineQueue = true;
                // Replace the play queue when it was filled from another list
                if (!AppConfig.playQueueSource.equals(cacheKey)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = cacheKey;
                    AppConfig.isQueueChanged = true;
                    try {
                        // A sticky event with empty fields signals the new queue, so subscribers
                        // that register later still receive it. Failures are only printed.
                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The tapped position is stored in AppConfig.playPosition before the service is
                // started with ACTION_PLAY.
                AppConfig.playPosition = position;
                // Playback itself happens in the service. This fragment only prepares the shared
                // queue and position.
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(serviceIntent);

            }
        });

        // The "id" argument is required: getArguments() must be non-null, and the id becomes part
        // of the request and of cacheKey.
        collectionId = getArguments().getString("id");
        cacheKey = cacheKey.concat(collectionId);
        // Each new view starts from an empty list, so the spinner in onStart shows again.
        songs = new ArrayList<>();

        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        recyclerView = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows do not change the list's own size, so the RecyclerView can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);

        loadSongs();
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases whatever the adapter holds when the fragment is destroyed. It is skipped if no
        // load ever succeeded.
        if (songAdapter != null)
            songAdapter.release();
        super.onDestroy();
    }

    /**
     * Called from the retry button on the error view. It repeats the whole request.
     */
    private void retry() {
        loadSongs();
    }

    private void initAdapter() {
        setupAdapter();
    }

    private void loadSongs() {
        ListSyncListener listener = new ListSyncListener() {
            @Override
            public void onStart() {
                // The spinner shows only when nothing is loaded yet, so a reload over an existing
                // list keeps that list visible.
                if (songs.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String success, String verifyStatus, String message, ArrayList items) {
                // The result can arrive after the fragment is detached. getString would then
                // throw, so the result is dropped.
                if (getActivity() == null) return;

                // Status "1" with a verify status other than "-1" is a normal result. "-1" shows
                // the unauthorized alert with the server's message. Any other status is a server
                // error.
                if (success.equals("1")) {
                    if (!verifyStatus.equals("-1")) {
                        if (items.size() == 0) {
                            setMessage(getString(R.string.err_no_songs_found));
                            showEmptyState();
                        } else {
                            // Results are appended, not replaced, and a new adapter is built on
                            // every success.
                            songs.addAll(items);
                            initAdapter();
                        }
                    } else {
                        apiClient.showAlert(getString(R.string.error_unauth_access), message);
                    }

                } else {
                    setMessage(getString(R.string.err_server));
                    showEmptyState();
                }

                // Runs for every status once the activity check passes, including the unauthorized
                // alert path.
                progressBar.setVisibility(View.GONE);
            }
        };

        String url = "https://musicapp.example/online_mp3_app/api/v1/home_collections";

        if (apiClient.isOnline()) {
            // The request fields are positional. Only the collection id and the stored user id are
            // filled besides the page value 0; every other field is empty.
            SongListTask task = new SongListTask(listener, apiClient.buildRequest(
                    url,
                    0,
                    "",
                    "",
                    "",
                    "",
                    collectionId,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    new PrefsStore(getActivity()).getUid(),
                    "",
                    null
            ));
            task.execute(url);
        } else {
            // Offline, no request is made and the internet error layout is shown, with its retry
            // button.
            setMessage(getString(R.string.err_internet_not_conn));
            showEmptyState();
        }
    }

    private void setupAdapter() {
        // The adapter receives the same songs list object. A tap is routed to showInterstitialAd
        // with the row position, not straight to playback.
        songAdapter = new SongAdapter(getActivity(), songs, new PlaybackListener() {
            @Override
            public void onItemSelected(int position) {
                apiClient.showInterstitialAd(position, "");
            }

            @Override
            public void onComplete() {

            }
        }, "online");

        recyclerView.setAdapter(songAdapter);
        // songs is non-empty here, so this only makes the list visible and hides the error view.
        showEmptyState();
        // Ads load after the adapter exists, because every ad callback hands its results to
        // songAdapter.
        loadNativeAd();
    }

    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Clearing first stops repeated calls, such as a failed retry, from stacking error
            // layouts.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            // The message selects one of three layouts. Each must contain the message text, retry,
            // downloads and library views that are looked up below.
            if (message.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (message.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (message.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView text = v.findViewById(R.id.tv_empty_msg);
            text.setText(message);

            View btn_retry = v.findViewById(R.id.btn_empty_try);
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });

            View btn_download = v.findViewById(R.id.btn_empty_downloads);
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(i);
                }
            });

            View btn_library = v.findViewById(R.id.btn_empty_music_lib);
            btn_library.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(i);
                }
            });

            emptyView.addView(v);
        }
    }

    private void setMessage(String error) {
        this.message = error;
    }

    /**
     * Native ads are requested only when SongActions allows ads and the list has at least 10
     * songs. With 9 songs nothing loads.
     */
    private void loadNativeAd() {
        if (apiClient.shouldShowAd(getActivity()) && songs.size() >= 10) {
            // Branches on the configured network name. A name that matches no case loads no ads.
            switch (AppConfig.interstitialAdNetwork) {
                case "Admob":
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    try {
                                        songAdapter.addAdmobNativeAd(nativeAd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).build();

                    // Asks for up to 5 ads. Each one that loads is passed to the adapter on its
                    // own, and errors are only printed.
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                    break;
                case "AppLovins MAX":
                case "Zenvovel":
                    // These two networks only switch on the adapter's own native ad handling. No
                    // request is made here.
                    songAdapter.setNativeAdsEnabled(true);
                    break;
                case "StartApp":
                    // Declared final so the listener can read the loaded ads. The request asks for
                    // 3 ads with bitmaps downloaded automatically.
                    final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    nativeAd.loadAd(new NativeAdPreferences()
                                    .setAdsNumber(3)
                                    .setAutoBitmapDownload(true)
                                    .setPrimaryImageSize(2),
                            new AdEventListener() {

                                @Override
                                public void onReceiveAd(Ad ad) {
                                    // Loaded ads are handed to the adapter only if it exists. A
                                    // failed load is ignored.
                                    if (songAdapter != null)
                                        songAdapter.addStartAppNativeAds(nativeAd.getNativeAds());
                                }

                                @Override
                                public void onFailedToReceiveAd(Ad ad) {
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Being sticky, this also delivers a SongItem posted before registration. The rows are
     * redrawn, then the event is removed so the next onStart does not deliver it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(SongItem item) {
        if (songAdapter != null) songAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here, paired with unregister in onStop, limits event delivery to the time
        // the fragment is started.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }
}
