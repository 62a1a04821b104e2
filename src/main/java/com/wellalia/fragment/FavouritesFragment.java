/*
 * Shows the favourite songs for the uid stored in PrefsStore, loaded from a paged server list one
 * page per request, with more pages appended as the user scrolls. onCreateView resets state and
 * calls loadFavourites. Each non-empty result appends to favourites, advances page and goes to
 * setupAdapter, which builds the SongAdapter while initialized is false and otherwise only
 * refreshes it. The initialized, reachedEnd and loadingMore flags tie the scroll listener to the
 * network callback, so scrolling starts one request at a time and none after an empty page.
 * Tapping a song copies favourites into the shared AppConfig play queue under the "fav" tag, and a
 * sticky SongItem event refreshes the rows.
 */
package com.wellalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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

public class FavouritesFragment extends Fragment {

    /**
     * Written to AppConfig.playQueueSource when this list becomes the play queue, and compared
     * with it to tell whether the queue already holds these songs.
     */
    private String sourceTag = "fav";
    private FrameLayout emptyView;
    /**
     * Every song loaded so far, in page order. The adapter is built on this same list, so
     * appending here and calling notifyDataSetChanged updates the rows.
     */
    private ArrayList favourites;
    private SongAdapter favouritesAdapter;
    private RecyclerView favouritesList;
    private CircularProgressBar loadingBar;
    /**
     * Next page to request. It starts at 1 and grows by one only after a page returns songs, so a
     * failed or empty response leaves the same number for the next request.
     */
    private int page = 1;
    /**
     * Set once a page returns no songs; after that, scrolling to the bottom starts no further
     * request.
     */
    private Boolean reachedEnd = false;
    /**
     * Stays false until the first scroll-triggered load. While it is false, setupAdapter builds a
     * new adapter and onResult skips the play-queue refresh.
     */
    private Boolean initialized = false;
    private String errorMessage;
    /**
     * True while a scroll-triggered request is pending, so repeated onLoadMore calls from the same
     * scroll don't start parallel requests.
     */
    private Boolean loadingMore = false;
    private SongActions playbackController;

    public FavouritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        // The listener ignores what and msg: any message from SongActions starts PlayerService
        // with ACTION_PLAY.
        playbackController = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int what, String msg) {
                Intent notiPlay = new Intent(getActivity(), PlayerService.class);
                notiPlay.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(notiPlay);
            }
        });

        favourites = new ArrayList();
        // a new view lists again from the first page
        page = 1;
        reachedEnd = initialized = false;
        loadingBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);

        favouritesList = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        favouritesList.setLayoutManager(layoutManager);
        favouritesList.setItemAnimator(new DefaultItemAnimator());
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);


        // The page counter passed to onLoadMore is not used; the fragment's own page field decides
        // which page is fetched.
        favouritesList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!reachedEnd && !loadingMore) {
                    loadingMore = true;
                    // Posting with zero delay runs the load on a later turn of the main loop
                    // instead of inside the scroll callback. initialized is set first, so the
                    // result only refreshes the existing adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initialized = true;
                            loadFavourites();
                        }
                    }, 0);
                }
            }
        });

        // First page load; its result creates the adapter because initialized is still false.
        loadFavourites();
        return view;
    }

    private void loadFavourites() {
        // Offline, no request is made and loadingMore is cleared, so a later scroll asks again.
        if (playbackController.isOnline()) {
            // The request body comes from SongActions.buildRequest with the stored uid. The
            // endpoint passed to execute gets the current page appended as a "?page=" query, e.g.
            // "?page=2".
            new SongListTask(new ListSyncListener() {

                @Override
                public void onStart() {
                    // The spinner replaces the list only when nothing is shown yet, so later pages
                    // load while the current rows stay visible.
                    if (favourites.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        favouritesList.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String err_type, String err_msg, ArrayList items) {
                    // A result that arrives after the fragment is detached is dropped, since
                    // getString and the views need an attached activity.
                    if (getActivity() != null) {
                        if (status.equals("1")) {

                            // With status "1" and err_type "-1", an alert titled with the
                            // unauthorized-access string shows the server's err_msg. No songs are
                            // added and page is unchanged.
                            if (err_type.equals("-1")) {

                                playbackController.showAlert(getString(R.string.error_unauth_access), err_msg);
                            } else if (items.size() == 0) {
                                reachedEnd = true;
                                errorMessage = getString(R.string.err_no_songs_found);
                                showEmptyState();
                            } else {
                                favourites.addAll(items);

                                // When this list is already the active source, refresh the
                                // AppConfig.playQueue copy so it includes the new page.
                                if (initialized && AppConfig.playQueueSource.equals(sourceTag)) {

                                    AppConfig.playQueue.clear();
                                    AppConfig.playQueue.addAll(favourites);

                                    try {
                                        // The sticky PlaylistItem with empty fields tells
                                        // subscribers the queue changed, including subscribers
                                        // that register after the post.
                                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Example: after the first two pages succeed, page is 3 and the
                                // next request ends in "?page=3".
                                page++;
                                setupAdapter();
                            }
                        } else {
                            // Any status other than "1" counts as a server error. As with the
                            // other errors, a list that already has rows stays visible.
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        loadingBar.setVisibility(View.GONE);
                        // Cleared after every handled response, success or error, so the next
                        // scroll can request again.
                        loadingMore = false;
                    }
                }
            }, playbackController.buildRequest("https://musicapp.example/online_mp3_app/api/v1/user_favourite_songs", 0, "", "", "", "", "", "", "", "", "",
                    "", "", "", "", new PrefsStore(getActivity()).getUid(), "", null)).execute("https://musicapp.example/online_mp3_app/api/v1/user_favourite_songs".concat("?page=").concat(String.valueOf(page)));
        } else {
            // When offline and songs are already listed, showEmptyState leaves them visible.
            // Otherwise the no-internet view with its retry button is shown.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loadingMore = false;
        }
    }

    /**
     * Called only when setupAdapter builds the adapter. Ads are requested only if SongActions
     * allows them and favourites already holds at least 10 songs.
     */
    private void loadNativeAd() {

        if (playbackController.shouldShowAd(getActivity()) && favourites.size() >= 10) {

            // The ad network is chosen by the AppConfig.interstitialAdNetwork string; an unmatched
            // value loads nothing.
            switch (AppConfig.interstitialAdNetwork) {

                case "Admob":
                    // AdMob delivers each requested ad through onNativeAdLoaded one at a time, and
                    // each is passed to the adapter as it arrives.
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {

                                    try {
                                        favouritesAdapter.addAdmobNativeAd(nativeAd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).build();
                    int adsToLoad = 5;
                    adLoader.loadAds(new AdRequest.Builder().build(), adsToLoad);
                    break;

                case "StartApp":

                    // StartApp returns up to three ads in one batch, which are handed to the
                    // adapter together once they are received.
                    final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    nativeAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {

                            if (favouritesAdapter != null) {
                                favouritesAdapter.addStartAppNativeAds(nativeAd.getNativeAds());
                            }
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad ad) {

                        }
                    });

                    break;
                case "Zenvovel":
                case "AppLovins MAX":
                    // For these two values no ad is loaded here; the adapter is only switched on
                    // through setNativeAdsEnabled(true).
                    favouritesAdapter.setNativeAdsEnabled(true);
                    break;
                default:
                    break;
            }
        }

    }

    // shows the list, or the empty view matching the error message
    public void showEmptyState() {


        // When rows already exist, the list wins over any stored error, so a failed later page
        // never hides loaded songs.
        if (favourites.size() > 0) {
            favouritesList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {

            favouritesList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Old error views are removed first, because each call inflates and adds a new one.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = null;

            // The layout is picked by comparing errorMessage with the three string resources that
            // loadFavourites stores in it.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                customView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                customView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                customView = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) customView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);

            customView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry requests the current page again without touching the flags. A success
                    // here still builds the adapter if initialized is false.
                    loadFavourites();
                }
            });

            customView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gotoDownloads = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(gotoDownloads);
                }
            });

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

    /**
     * Called after each non-empty page. Building the adapter also shows the list and requests
     * native ads; otherwise only notifyDataSetChanged runs, since the adapter already holds
     * favourites.
     */
    private void setupAdapter() {
        if (!initialized) {

            favouritesAdapter = new SongAdapter(getActivity(), favourites, new PlaybackListener() {
                @Override
                public void onItemSelected(int position) {
                    // Same source switch as the downloads list, except isOnlineQueue is set true
                    // here.
                    AppConfig.isOnlineQueue = true;

                    // Only the first tap after another source was active copies favourites. Later
                    // taps reuse the queue, which onResult refreshes as new pages arrive.
                    if (!AppConfig.playQueueSource.equals(sourceTag)) {

                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(favourites);
                        AppConfig.playQueueSource = sourceTag;
                        AppConfig.isQueueChanged = true;
                        try {
                            EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The tapped position is stored before SongActions.showInterstitialAd takes
                    // over with the same position.
                    AppConfig.playPosition = position;
                    playbackController.showInterstitialAd(position, "");
                }

                @Override
                public void onComplete() {

                }
            }, "online");

            favouritesList.setAdapter(favouritesAdapter);
            showEmptyState();
            loadNativeAd();
        } else {
            favouritesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {

        // release is reached only when a first page created the adapter.
        if (favouritesAdapter != null) {
            favouritesAdapter.release();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky SongItem at once. onStop unregisters, so no
        // event reaches the fragment while it is stopped.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(SongItem msg) {

        try {
            // The try block also absorbs the call made before the first page has created an
            // adapter.
            favouritesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing the sticky event keeps it from being delivered again at the next onStart.
        EventBusHelper.getBus().removeStickyEvent(msg);
    }
}
