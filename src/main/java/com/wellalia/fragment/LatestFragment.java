/*
 * Shows the songs the user played recently, fetched from a server by the ids stored locally.
 * onCreateView reads up to "200" recent ids from PlaylistDatabase and either calls loadRecentSongs
 * or shows the no-songs panel. A successful SongListTask result fills songs, builds a SongAdapter
 * and then requests native ads for the configured network. A tap copies the list into the shared
 * AppConfig play queue and calls showInterstitialAd; the MessageListener then starts PlayerService
 * with ACTION_PLAY. Every failure sets errorMessage, and updateEmptyState uses that text to choose
 * the error layout; while the fragment is started, sticky SongItem events from the EventBus
 * refresh the list.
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
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {

    private String errorMessage;
    private String recentIds = "";
    /**
     * This tag is compared with AppConfig.playQueueSource to tell whether the shared play queue
     * already holds this list.
     */
    private String listType = "recent";
    private PlaylistDatabase dbHelper;
    private CircularProgressBar progressBar;
    private SongAdapter adapter;
    private RecyclerView latestList;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private SongActions songPlayer;
    /**
     * The adapter and, on a tap, AppConfig.playQueue both use this list. It is created fresh in
     * each onCreateView.
     */
    private ArrayList songs;

    /**
     * Only onQueryTextChange touches the list; onQueryTextSubmit always returns false.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String str) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String str) {
            // Before the first successful load there is no adapter, and while searchView.isIconified() is
            // true the query is ignored; both cases still return true.
            if (adapter == null || searchView.isIconified()) {
                return true;
            }

            adapter.getFilter().filter(str);
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    /**
     * Runs at the end of setupAdapter, so the adapter already exists. For two of the network names
     * the adapter only switches on its own native slots. StartApp requests 3 ads and passes them
     * to the adapter when they arrive; Admob requests 5 ads, and each one is delivered separately
     * through the loaded callback. Any other network name, a list under 10 songs, or a negative
     * shouldShowAd result adds no ads. A StartApp failure is ignored.
     */
    private void loadNativeAd() {
        // Native ads are only mixed into lists with at least 10 songs
        if (songPlayer.shouldShowAd(getActivity()) && songs.size() >= 10) {
            switch (AppConfig.interstitialAdNetwork) {
                case "AppLovins MAX":
                case "Zenvovel":
                    adapter.setNativeAdsEnabled(true);
                    break;
                case "StartApp":
                    final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    nativeAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad arg0) {
                            // The StartApp callback arrives later, so the adapter is checked
                            // before use.
                            if (adapter != null) {
                                adapter.addStartAppNativeAds(nativeAd.getNativeAds());
                            }
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad arg0) {
                        }
                    });
                    break;
                case "Admob":
                    // The Builder's second argument is the ad unit id, which is read from
                    // AppConfig.nativeAdId.
                    AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                    AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                adapter.addAdmobNativeAd(nativeAd);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).build();
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                    break;
            }
        }

    }

    /**
     * When offline, no request is made and the internet-error panel is shown. onStart shows the
     * progress bar only while the list is still empty. In onResult, result "1" with error_code
     * "-1" means unauthorized access and shows an alert with the server's message. An empty data
     * list shows the no-songs panel, and any other result value shows the server-error panel.
     */
    private void loadRecentSongs() {
        if (songPlayer.isOnline()) {
            String url = "https://musicapp.example/online_mp3_app/api/v1/home_recently_songs";
            // The request carries recentIds (the stored ids) and the user id from PrefsStore. The
            // same url goes both to buildRequest and to execute.
            new SongListTask(new ListSyncListener() {
                @Override
                public void onStart() {
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        latestList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String error_code, String error_msg, ArrayList dataList) {
                    // A result that arrives after the fragment has lost its activity is dropped
                    // without touching the views.
                    if (getActivity() != null) {
                        if (result.equals("1")) {
                            if (!error_code.equals("-1")) {
                                if (dataList.size() == 0) {
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyState();
                                } else {
                                    // The retry button only appears in the empty state, so a
                                    // successful retry appends to an empty list rather than
                                    // duplicating songs.
                                    songs.addAll(dataList);
                                    setupAdapter();
                                }
                            } else {
                                songPlayer.showAlert(getString(R.string.error_unauth_access), error_msg);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // The progress bar is hidden after every outcome, including the
                        // unauthorized alert.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, songPlayer.buildRequest(url, 0,
                            "", recentIds, "",
                            "song", "", "", "",
                            "", "", "", "", "",
                            "", new PrefsStore(getActivity()).getUid(),
                            "", null))
                    .execute(new String[]{url});
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void setupAdapter() {
        // A new SongAdapter is made on each successful load, in "online" mode, over the same songs
        // list.
        adapter = new SongAdapter(getActivity(), songs, new PlaybackListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onItemSelected(int position) {
                // When the last list played (AppConfig.playQueueSource) is not this one ("recent"),
                // AppConfig.playQueue is replaced with these songs and a PlaylistItem is posted.
                // Later taps in the same list skip the copy and the post.
                AppConfig.isOnlineQueue = true;
                if (!AppConfig.playQueueSource.equals(listType)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = listType;
                    AppConfig.isQueueChanged = true;
                    try {
                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The position is stored before showInterstitialAd, so it is in place by the time
                // playback starts.
                AppConfig.playPosition = position;
                songPlayer.showInterstitialAd(position, "");
            }
        }, "online");
        latestList.setAdapter(adapter);
        // The empty state is refreshed before loadNativeAd, which needs the adapter attached and
        // songs filled to decide on ads.
        updateEmptyState();
        loadNativeAd();
    }

    /**
     * The error layout is chosen by matching errorMessage against the text of three string
     * resources: no songs, no internet and server error. Each layout gets the message and three
     * buttons: retry, downloads and the offline music library. removeAllViews keeps panels from
     * stacking when this runs again.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            latestList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            latestList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            View inflate = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                inflate = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                inflate = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                inflate = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) inflate.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            inflate.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry reuses the recentIds read in onCreateView and does not re-read the
                    // database.
                    loadRecentSongs();
                }
            });
            inflate.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            inflate.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(inflate);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // As in the options menu setup, the search view only exists once the menu is inflated, and
        // queryListener reads it from this field.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_latest, viewGroup, false);
        setHasOptionsMenu(true);
        dbHelper = new PlaylistDatabase(getActivity());
        // SongActions calls this after the interstitial step. It ignores the position and message
        // and only starts PlayerService with ACTION_PLAY; the track to play comes from
        // AppConfig.playPosition and playQueue, which onItemSelected set before.
        songPlayer = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(final int position, String message) {
                Intent start_intent = new Intent(getActivity(), PlayerService.class);
                start_intent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(start_intent);
            }
        });
        songs = new ArrayList();
        progressBar = inflate.findViewById(R.id.pb_latest);
        latestList = inflate.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        latestList.setLayoutManager(layoutManager);
        latestList.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off, so this list does not start nested scrolling inside its
        // parent.
        latestList.setNestedScrollingEnabled(false);
        emptyContainer = inflate.findViewById(R.id.fl_empty);
        // The limit is passed as the string "200". An empty result means there is no play history,
        // so no network request is made.
        recentIds = dbHelper.getRecentIds("200");
        if (!recentIds.equals("")) {
            loadRecentSongs();
        } else {
            errorMessage = getString(R.string.err_no_songs_found);
            updateEmptyState();
        }
        return inflate;
    }

    @Override
    public void onDestroy() {
        // The database opened in onCreateView is closed here, if the view was made.
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (adapter != null) {
            // The adapter's resources are released when the fragment is destroyed.
            adapter.release();
        }
        super.onDestroy();
    }

    /**
     * Sticky delivery on the main thread means a SongItem posted before registration is still
     * received when onStart registers. The list is redrawn, which is caught and logged if no
     * adapter exists yet. The sticky event is then removed so the next onStart does not deliver it
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(SongItem songItem) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        EventBusHelper.getBus().removeStickyEvent(songItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events are only received while the
        // fragment is started.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

}
