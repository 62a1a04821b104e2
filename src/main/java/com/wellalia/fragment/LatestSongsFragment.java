/*
 * Shows a paged list of the newest songs from the server, with endless scrolling, error screens, a
 * search filter, native ads and a link to the shared play queue. onCreateView resets the paging
 * state and asks for the first page. Later pages come from the scroll listener with shouldCache
 * set to true. Each result is handled in loadLatestSongs' listener and then passed to
 * setupAdapter, which builds the adapter once and afterwards only refreshes it. Queue state is
 * shared with the rest of the app through static AppConfig fields, and the EventBus registration
 * lasts from onStart to onStop.
 */
package com.wellalia.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.DownloadActivity;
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

public class LatestSongsFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Holds every song loaded so far, page after page. The adapter is built with this same list,
     * so later pages are added here and the adapter is then only notified.
     */
    private ArrayList songs;
    private SongAdapter songAdapter;
    /**
     * Set to true when a page comes back empty, after which onLoadMore stops asking for more.
     */
    private Boolean reachedEnd = false;
    /**
     * False for the first load and set to true by the scroll listener before each later page.
     * setupAdapter uses it to choose between building and notifying, and onResult uses it to
     * decide whether to refresh the shared queue.
     */
    private Boolean shouldCache = false;
    /**
     * Set to true by onLoadMore before a page request is posted and cleared when a result or the
     * offline path is handled, so repeated scroll callbacks do not start overlapping requests.
     */
    private Boolean loading = false;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private SongActions playbackController;
    /**
     * Value written to AppConfig.playQueueSource to show that this list owns the shared queue.
     */
    private String sourceTag = "lat";
    /**
     * Number of the next page to request, starting at 1. After pages 1 and 2 both return songs it
     * is 3, so the next request sends "?page=3".
     */
    private int page = 1;
    /**
     * Must hold one of the three error strings that updateEmptyView compares against to pick a
     * layout.
     */
    private String emptyMessage;
    LinearLayoutManager layoutManager;

    public LatestSongsFragment() {
    }

    /**
     * When offline, this shows the internet error at once and sends no request. Otherwise it runs
     * a SongListTask for the current page and handles the reply in the listener.
     */
    private void loadLatestSongs() {
        if (playbackController.isOnline()) {
            new SongListTask(new ListSyncListener() {
                public void onStart() {
                    // The full-screen spinner appears only while the list is empty, which means on
                    // the first page or a retry from an error screen. Later pages keep the list on
                    // screen.
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                public void onResult(String status, String auth, String message, ArrayList arrayList) {
                    // A result that arrives after the fragment has left its activity is ignored,
                    // since getString and the views need the activity.
                    if (LatestSongsFragment.this.getActivity() != null) {
                        // Only status "1" is handled as a response. Any other status shows the
                        // server error view.
                        if (status.equals("1")) {
                            // Both auth codes leave the list unchanged. "-2" opens the
                            // invalid-user dialog and "-1" shows an alert with the
                            // unauthorised-access title.
                            if (auth.equals("-1") || auth.equals("-2")) {
                                if (auth.equals("-2")) {
                                    playbackController.showInvalidUserDialog(message);
                                } else {
                                    playbackController.showAlert(getString(R.string.error_unauth_access), message);
                                }
                            } else if (arrayList.size() == 0) {
                                // An empty page marks the end. If earlier pages were loaded,
                                // updateEmptyView just keeps the list visible.
                                reachedEnd = true;
                                emptyMessage = getString(R.string.err_no_songs_found);
                                updateEmptyView();
                            } else {
                                songs.addAll(arrayList);
                                // Only later pages (shouldCache true) update the shared list. They
                                // do so only when this list type "lat" already owns it in
                                // AppConfig.playQueueSource, so a queue started here grows with each new
                                // page.
                                if (shouldCache && AppConfig.playQueueSource.equals(sourceTag)) {
                                    AppConfig.playQueue.clear();
                                    AppConfig.playQueue.addAll(songs);
                                    try {
                                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The page number goes up only after songs were added, so a failed
                                // or empty reply asks for the same page again.
                                page = page + 1;
                                setupAdapter();
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Reached in every branch that handles a response, so the spinner is
                        // hidden and loading is cleared whatever the outcome.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, playbackController.buildRequest("https://musicapp.example/online_mp3_app/api/v1/latest_songs", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", new PrefsStore(getActivity()).getUid(), "", null)).execute(new String[]{"https://musicapp.example/online_mp3_app/api/v1/latest_songs" + "?page=" + String.valueOf(page)});
            return;
        }
        // Offline path: no request is made, so loading is cleared here instead.
        emptyMessage = getString(R.string.err_internet_not_conn);
        updateEmptyView();
        loading = false;
    }

    /**
     * Called only when setupAdapter builds a new adapter, so ads are requested once per adapter.
     * The first page must also have at least 10 songs.
     */
    private void setupAds() {
        boolean shouldShow = playbackController.shouldShowAd(getActivity());
        if (shouldShow && songs.size() >= 10) {
            // The configured network name picks the ad source. A name that matches no case loads
            // nothing.
            switch (AppConfig.interstitialAdNetwork) {
                case "Admob":
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                LatestSongsFragment.this.songAdapter.addAdmobNativeAd(nativeAd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }).build();
                    // Asks AdMob for up to 5 native ads, and the load callback hands each one to
                    // the adapter as it arrives.
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                    break;
                case "StartApp":
                    // StartApp path: asks for 3 ads with their images downloaded, then passes all
                    // of them to the adapter at once. A failed load is ignored.
                    StartAppNativeAd startAppAd = new StartAppNativeAd(getActivity());

                    startAppAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad arg0) {
                            if (LatestSongsFragment.this.songAdapter != null) {
                                LatestSongsFragment.this.songAdapter.addStartAppNativeAds(startAppAd.getNativeAds());
                            }
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad arg0) {
                        }
                    });
                    break;
                // These two names load no ad here. They only turn native ads on inside the
                // adapter.
                case "Zenvovel":
                case "AppLovins MAX":
                    this.songAdapter.setNativeAdsEnabled(true);
            }
        }
    }

    /**
     * The first successful page builds the adapter. Later pages have shouldCache set to true and
     * only notify it, because songs was already extended in place.
     */
    private void setupAdapter() {
        if (!shouldCache) {
            songAdapter = new SongAdapter(getActivity(), this.songs, new PlaybackListener() {
                @Override
                public void onItemSelected(int position) {
                    // Marks the queue as coming from the server rather than from local files.
                    AppConfig.isOnlineQueue = true;
                    // Tapping a song claims the shared queue for this list type when it belongs to
                    // another list. That copies the current songs and sets playQueueSource to "lat".
                    if (!AppConfig.playQueueSource.equals(sourceTag)) {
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
                    // The tapped position is stored before showInterstitialAd so it is available when
                    // playback starts.
                    AppConfig.playPosition = position;
                    playbackController.showInterstitialAd(position, "");
                }

                @Override
                public void onComplete() {}
            }, "online");
            recyclerView.setAdapter(songAdapter);
            // songs is non-empty at this point, so this call shows the list and hides the error
            // container.
            updateEmptyView();
            setupAds();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty list always wins. Otherwise the empty container is rebuilt from the layout that
     * matches emptyMessage. Each of those layouts must contain tv_empty_msg, btn_empty_try,
     * btn_empty_downloads and btn_empty_music_lib.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        // Clearing first stops repeated calls from stacking several error layouts.
        emptyContainer.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = null;
        // The match is by string equality with resource strings, so callers must set emptyMessage
        // to one of these three first.
        if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {
            inflate = layoutInflater.inflate(R.layout.layout_err_nodata, null);
        } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
            inflate = layoutInflater.inflate(R.layout.layout_err_internet, null);
        } else if (emptyMessage.equals(getString(R.string.err_server))) {
            inflate = layoutInflater.inflate(R.layout.layout_err_server, null);
        }
        ((TextView) inflate.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
        inflate.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry uses the current page and shouldCache values, so after a failed later page
                // it asks for that same page again.
                loadLatestSongs();
            }
        });
        inflate.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LatestSongsFragment.this.getActivity(), DownloadActivity.class);
                startActivity(intent);
            }
        });
        inflate.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(LatestSongsFragment.this.getActivity(), OfflineMusicActivity.class);
            startActivity(intent);
          }
        });
        emptyContainer.addView(inflate);
    }

    /**
     * Filters the adapter only while the search view is expanded. Returning false on submit leaves
     * the default submit handling in place.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (LatestSongsFragment.this.songAdapter != null) {
                if (!LatestSongsFragment.this.searchView.isIconified()) {
                    LatestSongsFragment.this.songAdapter.getFilter().filter(s);
                    LatestSongsFragment.this.songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes any items already in the menu before menu_search is inflated.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the action bar when there is room and collapses back to an
        // icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The captured searchView is read by queryListener, so filtering works only after this
        // menu has been created.
        this.searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_latest, viewGroup, false);
        setHasOptionsMenu(true);
        // SongActions reports messages through this listener, and each one starts PlayerService
        // with ACTION_PLAY. The position and type it passes are not used.
        this.playbackController = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {
                Intent intent = new Intent(LatestSongsFragment.this.getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                LatestSongsFragment.this.getActivity().startService(intent);
            }
        });
        this.songs = new ArrayList();
        // a new view lists again from the first page
        page = 1;
        reachedEnd = shouldCache = false;
        this.progressBar = view.findViewById(R.id.pb_latest);
        this.recyclerView = view.findViewById(R.id.rv_latest);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setNestedScrollingEnabled(false);
        this.emptyContainer = view.findViewById(R.id.fl_empty);
        // The page numbers from EndlessScrollListener are ignored, and the page field decides what
        // gets requested.
        this.recyclerView.addOnScrollListener(new EndlessScrollListener(this.layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!reachedEnd && !loading) {
                    loading = true;
                    // The zero delay runs the load in a later main-thread message instead of
                    // inside the scroll callback. shouldCache is set just before, so setupAdapter
                    // takes the notify branch.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            shouldCache = true;
                            loadLatestSongs();
                        }
                    }, 0);
                }
            }
        });
        // First page request, with shouldCache false, so a new adapter is built when it succeeds.
        loadLatestSongs();
        return view;
    }

    @Override
    public void onDestroy() {
        // The adapter exists only if at least one page succeeded, hence the null check.
        if (songAdapter != null) {
            songAdapter.release();
        }
        super.onDestroy();
    }

    /**
     * Any sticky SongItem event refreshes the visible rows and is then removed, so it is not
     * delivered again. The try covers the case where no adapter has been built yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(SongItem songItem) {
        try {
            this.songAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusHelper.getBus().removeStickyEvent(songItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the visible
        // period. A sticky SongItem posted while stopped is delivered on the next registration.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }
}
