/*
 * Shows the server's trending song list. The list is fetched through SongListTask when the view is
 * created, and again each time retry is tapped. A result either fills songs and builds the
 * SongAdapter, or sets errorMessage and lets updateEmptyView choose an error layout with retry,
 * downloads and offline-music buttons. The MessageListener given to SongActions copies this list
 * into the shared AppConfig play queue when the queue holds another source, then starts
 * PlayerService. Native ads are requested once the adapter exists, and EventBus events arrive only
 * between onStart and onStop.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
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

public class SongByCategoryFragment extends Fragment {
    private CircularProgressBar progressBar;
    private RecyclerView songsList;
    /**
     * Raw list that the adapter shares by reference and that is copied into the play queue. It is
     * created empty in onCreateView and only ever appended to by a fetch.
     */
    private ArrayList songs;
    private SongAdapter adapter;
    /**
     * Compared with AppConfig.playQueueSource when a song is picked; a mismatch makes this list replace
     * the shared play queue.
     */
    private String sourceTag = "trend_all";
    /**
     * Each failure path sets this before it calls updateEmptyView. It must equal one of the three
     * error strings for an error layout to be found.
     */
    private String errorMessage;
    private FrameLayout emptyView;
    private SongActions helper;

    /**
     * Attached to the search action view in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning true marks typing as handled, so nothing happens until the query is
            // submitted.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Build search query
            AppConfig.searchQuery = query.replace(" ", "%20");
            // Open result fragment
            SongSearchFragment searchFragment = new SongSearchFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hide current fragment to move to back stack.
            transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
            // Add result fragment
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            // The entry is named with the search string. Popping it removes the results and shows
            // this hidden list again.
            transaction.addToBackStack(getString(R.string.search));
            // Apply the transaction
            transaction.commit();
            // Returning false lets the SearchView also carry out its default submit action after
            // the screen switch.
            return false;
        }
    };

    /**
     * Called only from setupAdapter, so adapter is already built when the ad callbacks run.
     */
    private void loadNativeAd()
    {
        // Lists with fewer than ten songs get no native ads. A fetch of 9 songs returns here,
        // while 10 songs go on to the network switch.
        if (!helper.shouldShowAd(getActivity ()) || songs.size () < 10)
            return;
        // An unmatched network name requests nothing. Zenvovel and AppLovins MAX only switch the
        // adapter's flag here.
        switch (AppConfig.interstitialAdNetwork) {
            case "Admob":
                // The ad unit id comes from AppConfig.nativeAdId. Each ad that loads is passed to
                // the adapter as it arrives.
                AdLoader adLoader = new AdLoader.Builder (getActivity (), AppConfig.nativeAdId)
                        .forNativeAd (new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener () {
                            @Override
                            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                                // An exception from inserting an ad is printed and dropped, so the
                                // list keeps working.
                                try {
                                    adapter.addAdmobNativeAd(nativeAd);
                                } catch (Exception e) {
                                    e.printStackTrace ();
                                }
                            }
                        })
                        .build ();
                // Asks for up to five ads in one request. The loaded listener fires once for each
                // ad.
                adLoader.loadAds (new AdRequest.Builder ().build (), 5);
                break;
            case "StartApp":
                // Declared final so the listener below can read the loaded ads from it.
                final StartAppNativeAd nativeAd = new StartAppNativeAd (getActivity ());

                // Load the native ads
                nativeAd.loadAd (new NativeAdPreferences ()
                        .setAdsNumber (3)
                        .setAutoBitmapDownload (true)
                        .setPrimaryImageSize (2), new AdEventListener () {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        // All the received ads go to the adapter in one call.
                        if (adapter!=null)
                        {
                            adapter.addStartAppNativeAds (nativeAd.getNativeAds ());
                        }

                    }

                    // A failure is ignored and the list shows without these ads.
                    @Override
                    public void onFailedToReceiveAd(Ad ad) {

                    }
                });
                break;
            case "Zenvovel":
            case "AppLovins MAX":
                // These two names request nothing here; they only tell the adapter that native ads
                // are allowed.
                adapter.setNativeAdsEnabled (true);
                break;
        }

    }

    /**
     * Called from onCreateView and from the retry button. Results are appended to songs, which is
     * empty whenever the retry button is on screen.
     */
    private void fetchTrendingSongs() {
        String url = "https://musicapp.example/online_mp3_app/api/v1/trending_songs";

        // When offline, the request is skipped and the no-internet layout shows at once.
        if (helper.isOnline()) {
            new SongListTask(new ListSyncListener() {
                @Override
                public void onStart() {
                    // The spinner replaces both panels only while nothing is listed, which is the
                    // case on the first load and on each retry.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        songsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String auth, String message, ArrayList items) {
                    // Returns early once the fragment has left its activity, because getString and
                    // the views below need it.
                    if (getActivity () == null)
                        return;
                    // Check for an http proper status
                    if (status.equals("1")) {
                        // Check status code
                        if (!auth.equals("-1")) {
                            // An accepted response with no items shows the no-data layout rather
                            // than an empty list.
                            if (items.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                updateEmptyView();
                            } else {
                                songs.addAll(items);
                                // The adapter is built only after songs holds the items, so
                                // updateEmptyView inside setupAdapter shows the list.
                                setupAdapter();
                            }
                        } else {
                            // API request error, show the message for report, and the retry panel.
                            helper.showAlert(getString(R.string.error_unauth_access), message);
                            // An auth value of "-1" shows both the alert and the server-error
                            // panel.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                    } else {
                        // Failed getting songs
                        errorMessage = getString(R.string.err_server);
                        // Any status other than "1" ends here, with the server-error layout.
                        updateEmptyView();
                    }
                    // Runs on every branch, including the alert branch.
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildRequest(url, 0, "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", new PrefsStore(getActivity()).getUid(),
                    "", null)).execute(url);
        } else {
            // errorMessage is set before updateEmptyView so that it picks the no-internet layout.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * Builds a new adapter over songs. The "online" argument is passed through to SongAdapter.
     */
    private void setupAdapter() {
        adapter = new SongAdapter(getActivity(), songs, new PlaybackListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onItemSelected(int position) {
                // A tap goes to helper.showInterstitialAd with the tapped position. The service is
                // started from the MessageListener given to helper in onCreateView.
                helper.showInterstitialAd(position,"");
            }
        },"online");
        songsList.setAdapter(adapter);
        // Called after setAdapter so that a non-empty list becomes visible and the empty panel is
        // hidden.
        updateEmptyView();
        loadNativeAd();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items that other screens put in the shared menu before the search menu is
        // inflated.
        menu.clear ();
        inflater.inflate(R.menu.menu_search, menu);
        // Lets the search view collapse back to its icon when it is closed.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Setup helper
        helper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {
                // Set on every call, even when this list is already the queue source.
                AppConfig.isOnlineQueue = true;

                // Replace the play queue when it holds another list
                if(!AppConfig.playQueueSource.equals(sourceTag))
                {
                    // Clearing and then copying keeps the same shared queue object but replaces
                    // its contents with this list.
                    AppConfig.playQueue.clear ();
                    AppConfig.playQueue.addAll (songs);
                    AppConfig.playQueueSource = sourceTag;
                    // Flags the change. The sticky event posted below reaches subscribers that are
                    // registered now or that register later.
                    AppConfig.isQueueChanged = true;
                    // A failure to post is printed and ignored, so playback still starts.
                    try {
                        EventBusHelper.getBus().postSticky(new PlaylistItem ("","",null));
                    }catch (Exception e){e.printStackTrace ();}
                }


                // The tapped position is stored unchanged as the queue index.
                AppConfig.playPosition=position;


                // Start service
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(intent);
            }
        });
        // Reset lists
        songs = new ArrayList();
        // Setup lists
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        songsList = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songsList.setLayoutManager(layoutManager);
        songsList.setItemAnimator(new DefaultItemAnimator());
        // Declares that changes to the items do not resize the RecyclerView itself.
        songsList.setHasFixedSize(true);
        // Grab trending songs
        fetchTrendingSongs();
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }
    @Override
    public void onDestroy() {
        // The adapter exists only after a fetch has returned songs, which is why it is checked for
        // null.
        if (adapter != null) adapter.release();
        super.onDestroy();
    }
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(SongItem song) {
        if (adapter != null) adapter.notifyDataSetChanged();
        // Removed after handling so that the same event is not delivered again at the next
        // register in onStart.
        EventBusHelper.getBus().removeStickyEvent(song);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registering here means sticky events posted while the screen was stopped arrive as soon
        // as it starts again.
        EventBusHelper.getBus().register(this);
    }
    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no event reaches the fragment while it is stopped.
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }
    /**
     * Public, and also called from setupAdapter. With a non-empty list it only toggles visibility
     * and never reads errorMessage.
     */
    public void updateEmptyView() {
        // Show views based on content sizes
        if (songs.size() > 0) {
            songsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Cleared first so that repeated failures replace the old error layout instead of
            // stacking a new one on it.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;
            // Setup view and content depending on status
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                // Each error message maps to its own layout. Every layout must contain the message
                // text and the three buttons used below.
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            }
            // Setup error message
            TextView emptyMessage = (TextView) emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);
            // Setup buttons
            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Try to load song list again.
                    fetchTrendingSongs();
                }
            });
            // The downloads and offline-music buttons stay usable without a connection.
            emptyLayout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open downloads
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyLayout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open offline music, local songs.
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            // Add view to layout
            emptyView.addView(emptyLayout);
        }
    }
}
