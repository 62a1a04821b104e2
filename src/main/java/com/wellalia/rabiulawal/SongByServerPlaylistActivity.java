/*
 * Shows the songs of one server-side playlist, passed in through the launching intent, in a
 * searchable list under a collapsing app bar. fetchSongs asks the server for the songs. Its
 * listener either appends the results to the songs field and calls showSongs, or records an error
 * text that updateEmptyState uses to pick an error layout. Tapping a song or Play all copies this
 * list into the shared play queue in AppConfig, keyed by "serverplay" plus the playlist name, so
 * the queue is replaced only when another list was queued. Native ads are added to the adapter
 * once at least ten songs are shown.
 */
package com.wellalia.rabiulawal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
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
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {

    /**
     * These views are looked up in onCreate after the activity layout is inflated into
     * content_frame, so they are null before that.
     */
    Toolbar toolbar;
    AppBarLayout appBar;
    ImageView collapseButton, collapseButton2, playAllButton;
    TextView noSongText;
    FrameLayout emptyFrame;
    CircularProgressBar progressBar;
    RecyclerView recyclerView;
    SongAdapter adapter;
    SearchView searchView;
    ServerPlaylistItem playlistItem;
    SongActions helper;
    /**
     * Set from the "isPush" extra; when true, back opens MainActivity instead of returning
     * normally.
     */
    Boolean fromPush = false;
    /**
     * Raw list that receives the fetched songs through addAll; the adapter is built over it and
     * the play queue is filled from it.
     */
    ArrayList songs;
    /**
     * errorMessage is compared against three string resources in updateEmptyState to choose an
     * error layout; playlistKey gets the playlist name appended in onCreate and is matched against
     * AppConfig.playQueueSource.
     */
    String errorMessage, playlistKey = "serverplay";
    //Filter the list only while the search view is open
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter != null) {

                // Text changes reported while the search view is iconified are consumed without
                // filtering the list.
                if (searchView.isIconified()) {
                    return true;
                } else {
                    // Filtering only runs once showSongs has built the adapter; before that the
                    // outer null check skips it.
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public void onBackPressed() {

        // Back is handled in priority order: an expanded panel collapses first, then an open
        // dialog is dismissed, and only after both does the activity leave.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else if (fromPush) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        // The layout is inflated into the existing content_frame container rather than being set
        // as the whole content view.
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, frameLayout);

        //Get Extras from intent
        fromPush = getIntent().getBooleanExtra("isPush", false);
        playlistItem = (ServerPlaylistItem) getIntent().getSerializableExtra("item");
        // The intent must carry a ServerPlaylistItem under "item"; its name and id are read directly
        // and are never checked for null.
        playlistKey += playlistItem.getName();

        //Init utils
        helper = new SongActions(this, new MessageListener() {
            @Override
            public void onMessage(int code, String msg) {
                // Any message from the helper starts PlayerService with the play action; the
                // message code and text are ignored.
                Intent intent = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        helper.setRtlDirection(getWindow());
        helper.setStatusBarPrimary(getWindow());
        adContainer.setVisibility(View.GONE);
        appBar = findViewById(R.id.mainappbar);

        //init toolbar
        toolbar = findViewById(R.id.toolbar_playlist);
        toolbar.setTitle(playlistItem.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        songs = new ArrayList<>();
        emptyFrame = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);

        recyclerView = findViewById(R.id.rv_song_by_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        playAllButton = findViewById(R.id.iv_playlist_playall);
        collapseButton = findViewById(R.id.iv_collapse_playlist);
        collapseButton2 = findViewById(R.id.iv_collapse_playlist2);
        noSongText = findViewById(R.id.tv_playlist_no_song);
        // The playlist image is loaded into the second collapse image view.
        Picasso.get().load(playlistItem.getImage()).into(collapseButton2);

        //Run the task
        fetchSongs();

        //Play all button click listener
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared queue is marked online before the check. Comparing playQueueSource
                // with playlistKey keeps the current queue and its order when this same playlist
                // is already queued, so only playPosition changes.
                AppConfig.isOnlineQueue = true;
                if (!AppConfig.playQueueSource.equals(playlistKey)) {
                    //Replace the play queue if another list was queued
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = playlistKey;
                    AppConfig.isQueueChanged = true;
                    try {
                        // The empty PlaylistItem is posted as a sticky event, so a subscriber that
                        // registers later still receives it; a failure to post is only logged.
                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Holds the start index that is also passed to showInterstitialAd; Play all always
                // starts at 0.
                AppConfig.playPosition = 0;
                helper.showInterstitialAd(0, "");
            }
        });

        ((AppBarLayout) findViewById(R.id.mainappbar)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Each of the three views fades as the bar collapses: alpha = 1 - |verticalOffset
                // / totalScrollRange|. With a range of 300 and an offset of -150 the alpha is 0.5,
                // and fully collapsed at -300 it is 0.
                noSongText.setAlpha(1.0f - Math.abs((float) (verticalOffset) / appBarLayout.getTotalScrollRange()));
                collapseButton.setAlpha(1.0f - Math.abs((float) (verticalOffset) / appBarLayout.getTotalScrollRange()));
                collapseButton2.setAlpha(1.0f - Math.abs((float) (verticalOffset) / appBarLayout.getTotalScrollRange()));
            }
        });

    }

    private void fetchSongs() {

        // With no connection no request is made; the internet error text is set and the empty
        // layout with its retry button is shown.
        if (helper.isOnline()) {

            new SongListTask(new ListSyncListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only when nothing is loaded yet, which holds
                    // on the first load and on each retry from the empty layout.
                    if (songs.size() == 0) {
                        emptyFrame.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String result_code, String msg, ArrayList songs) {

                    // A result of "1" with a code other than "-1" or "-2" carries data. A result
                    // of "1" with either of those codes shows an unauthorized-access alert. Any
                    // other result shows the invalid-user dialog for code "-2" and the server
                    // error layout otherwise.
                    if (result.equals("1")) {
                        //success response received
                        if (!result_code.equals("-1") && !result_code.equals("-2")) {
                            //success data received
                            if (songs.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // updateEmptyState reads errorMessage to pick its layout, so the
                                // message must be set before the call.
                                updateEmptyState();
                            } else {
                                SongByServerPlaylistActivity.this.songs.addAll(songs);
                                showSongs();
                            }

                        } else {
                            helper.showAlert(getString(R.string.error_unauth_access), msg);
                        }
                    } else {
                        if (result_code.equals("-2")) {
                            helper.showInvalidUserDialog(msg);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                    }
                    // This runs after every branch, so the spinner is hidden once any response
                    // arrives.
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/song_by_playlist", 0, "", "", "", "", "", "", "", playlistItem.getId(), "", "", "", "", "", new PrefsStore(this).getUid(), "", null)).execute("https://musicapp.example/online_mp3_app/api/v1/song_by_playlist");

        } else {
            // Same pattern as the response branches: set the message first, then let
            // updateEmptyState inflate the matching layout.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }

    }

    private void showSongs() {

        // A new adapter is built over the field list on each call. Selecting a row follows the
        // same queue rules as Play all, but starts at the tapped position.
        adapter = new SongAdapter(this, songs, new PlaybackListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onItemSelected(int pos) {

                AppConfig.isOnlineQueue = true;
                if (!AppConfig.playQueueSource.equals(playlistKey)) {
                    //Replace the play queue if another list was queued
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = playlistKey;
                    AppConfig.isQueueChanged = true;
                    try {
                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // playPosition is set before showInterstitialAd, which receives the same index.
                AppConfig.playPosition = pos;
                helper.showInterstitialAd(pos, "");
            }
        }, "online");

        recyclerView.setAdapter(adapter);
        // showSongs is only reached with a non-empty list, so this shows the list and updates the
        // count text without reading errorMessage.
        updateEmptyState();
        // Ads are requested only after the adapter exists, because every branch of loadNativeAd
        // hands its ads to the adapter.
        loadNativeAd();
    }

    private void loadNativeAd() {

        // Native ads need both the helper's ad check and at least ten songs; shorter lists get
        // none.
        if (!helper.shouldShowAd(SongByServerPlaylistActivity.this)) {
            return;
        }

        if (songs.size() < 10) {
            return;
        }

        // The interstitial network name also picks the native ad source; a name that matches no
        // case adds no native ads.
        switch (AppConfig.interstitialAdNetwork) {

            case "Admob":
                //Admob native ad
                AdLoader adLoader = new AdLoader.Builder(SongByServerPlaylistActivity.this, AppConfig.nativeAdId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                try {
                                    adapter.addAdmobNativeAd(nativeAd);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).build();
                // Asks for up to five ads. Each one is handed to the adapter as it loads, and an
                // exception there is only logged.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
                break;

            case "AppLovins MAX":
            case "Zenvovel":
                //Applovin and Zenvovel native ads
                adapter.setNativeAdsEnabled(true);
                break;

            case "StartApp":
                // Requests three ads with automatic bitmap download; all received ads are passed
                // to the adapter in one call, and a failed load changes nothing.
                StartAppNativeAd nativeAd = new StartAppNativeAd(this);
                nativeAd.loadAd(new NativeAdPreferences()
                        .setAdsNumber(3)
                        .setAutoBitmapDownload(true)
                        .setPrimaryImageSize(2), new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        if (adapter != null) {
                            adapter.addStartAppNativeAds(nativeAd.getNativeAds());
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        //Ad failed to load
                    }
                });
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item shows as an action when there is room and collapses into its action
        // view, whose SearchView is kept for the query listener's iconified check.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening search collapses the app bar, which also fades the header views through
                // the offset listener set in onCreate.
                appBar.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a load that returned songs, hence the null check before
        // releasing it.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(SongItem songItem) {
        // Every row is refreshed when a SongItem event arrives, and the sticky event is then
        // removed so it is not delivered again.
        if (adapter != null) adapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(songItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so it follows the same panel,
                // dialog and push handling as the back key.
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void updateEmptyState() {

        // The count text is the size, a space, then the songs string; for example, 12 songs give
        // "12 " followed by that string.
        noSongText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            // The frame is cleared first so repeated failures and retries do not stack error
            // views.
            emptyFrame.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            // Each inflated layout must contain tv_empty_msg and the three buttons wired below.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs fetchSongs again; its onStart shows the spinner because the list
                    // is still empty.
                    fetchSongs();
                }
            });

            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The downloads and music library buttons open other screens and leave this
                    // one on the back stack.
                    Intent intent = new Intent(SongByServerPlaylistActivity.this, DownloadActivity.class);
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SongByServerPlaylistActivity.this, OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyFrame.addView(view);
        }
    }
}
