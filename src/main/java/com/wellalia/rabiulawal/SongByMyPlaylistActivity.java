/*
 * Shows the songs of one locally stored playlist, passed in the launching intent as a
 * PlaylistItem, in a list with a collapsing header, search, optional native ads and an empty-state
 * view. onCreate reads the songs from PlaylistDatabase and wires the header and play-all button.
 * setupAdapter then builds the SongAdapter, refreshes the empty state and requests native ads.
 * Playing one song or the whole list rebuilds the shared AppConfig play queue only when its source
 * tag differs from this playlist's key, stores the start position, and hands off to SongActions,
 * whose callback starts PlayerService with the play action. Sticky SongItem events on the bus
 * cause the list to redraw.
 */
package com.wellalia.rabiulawal;

import android.annotation.SuppressLint;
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
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByMyPlaylistActivity extends BaseActivity {
    Toolbar toolbar;
    RecyclerView songRecyclerView;
    SongAdapter adapter;
    /**
     * Holds the playlist's songs; this same list is passed to the adapter and copied into
     * AppConfig.playQueue, so it must be filled before setupAdapter runs.
     */
    ArrayList songs;
    CircularProgressBar loadingProgress;
    FrameLayout emptyContainer;
    PlaylistItem playlist;
    ImageView collapseImageTop, collapseImageBottom, playAllButton;
    TextView songCountView;
    SearchView searchView;
    AppBarLayout appBarLayout;
    SongActions playbackController;
    /**
     * Queue source tag. onCreate appends the playlist title, so a playlist titled Rock gives
     * myplayRock, which is compared with AppConfig.playQueueSource to decide whether the shared
     * queue must be rebuilt.
     */
    String key = "myplay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, frameLayout);
        // The launching intent must carry a PlaylistItem under the key item, because getTitle is
        // called on it at once.
        playlist = (PlaylistItem) getIntent().getSerializableExtra("item");

        key = key + playlist.getTitle();

        // This runs once showInterstitialAd finishes and asks PlayerService to play from the position
        // already stored in AppConfig.
        playbackController = new SongActions(SongByMyPlaylistActivity.this, (i, message) -> {
            Intent intent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
            intent.setAction("action.ACTION_PLAY");
            startService(intent);
        });

        playbackController.setRtlDirection(getWindow());
        playbackController.setStatusBarPrimary(getWindow());
        // Hides the base activity's toolbar, so the playlist's own toolbar, set as the action bar
        // below, is the only one shown.
        super.toolbar.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.mainappbar);

        toolbar = findViewById(R.id.toolbar_playlist);
        toolbar.setTitle(playlist.getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        songs = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        loadingProgress = findViewById(R.id.pb_song_by_playlist);
        // The songs are read synchronously a few lines below, so the progress bar is hidden from
        // the start.
        loadingProgress.setVisibility(View.GONE);
        songRecyclerView = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager songLayoutManager = new LinearLayoutManager(SongByMyPlaylistActivity.this);
        songRecyclerView.setLayoutManager(songLayoutManager);
        songRecyclerView.setItemAnimator(new DefaultItemAnimator());
        songRecyclerView.setHasFixedSize(true);
        // Replaces the empty list created above with the rows stored for this playlist id; this
        // must happen before setupAdapter so the adapter and the play queue see the loaded songs.
        songs = new PlaylistDatabase(this).getPlaylistSongs(playlist.getId(), true);

        collapseImageTop = findViewById(R.id.iv_collapse_playlist);
        collapseImageBottom = findViewById(R.id.iv_collapse_playlist2);
        songCountView = findViewById(R.id.tv_playlist_no_song);
        playAllButton = findViewById(R.id.iv_playlist_playall);

        // Loads the image URL held at index 3 of the playlist's item list into the lower header
        // image, so that list needs at least four entries.
        Picasso.get().load((String) playlist.getItems().get(3)).into(collapseImageBottom);

        playAllButton.setOnClickListener(v -> {
            AppConfig.isOnlineQueue = true;
            // The shared queue is rebuilt only when a different list filled it last, so pressing
            // play all twice here keeps the queue and just restarts at 0. A rebuilt queue sets
            // isQueueChanged and posts a sticky empty PlaylistItem on the bus.
            if (!AppConfig.playQueueSource.equals(key)) {
                AppConfig.playQueue.clear();
                AppConfig.playQueue.addAll(songs);
                AppConfig.playQueueSource = key;
                AppConfig.isQueueChanged = true;
                try {
                    // Posting sticky lets a subscriber that registers later still receive the
                    // event; any exception is only printed, so playback still goes ahead.
                    EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Play all always starts from the first song, and the position is stored before
            // showInterstitialAd so that the service started by the callback plays from it.
            AppConfig.playPosition = 0;
            playbackController.showInterstitialAd(0, "");
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the header views as the app bar collapses. Alpha is 1 minus the offset
                // divided by the total scroll range, so an offset of -150 with a range of 300
                // gives 0.5, and full collapse gives 0.
                songCountView.setAlpha(1.0F - (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange());
                collapseImageTop.setAlpha(1.0F - (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange());
                collapseImageBottom.setAlpha(1.0F - (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange());
            }
        });

        setupAdapter();
    }


    private void setupAdapter() {
        // onComplete reruns updateEmptyState when the adapter reports completion, and
        // onItemSelected repeats the play-all queue logic but starts at the tapped position.
        adapter = new SongAdapter(SongByMyPlaylistActivity.this, songs, new PlaybackListener() {
            @Override
            public void onComplete() {
                updateEmptyState();
            }

            @Override
            public void onItemSelected(int clickedPosition) {
                AppConfig.isOnlineQueue = true;
                if (!AppConfig.playQueueSource.equals(key)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.playQueueSource = key;
                    AppConfig.isQueueChanged = true;
                    try {
                        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppConfig.playPosition = clickedPosition;
                playbackController.showInterstitialAd(clickedPosition, "");
            }
        }, "playlist");

        songRecyclerView.setAdapter(adapter);
        // Runs after setAdapter, so the count label and the choice between list and empty view
        // match the loaded songs before any ads are inserted.
        updateEmptyState();
        loadNativeAds();
    }

    // Native ads are only added to lists with at least 10 songs
    private void loadNativeAds() {
        // Also returns early when SongActions reports that ads should not be shown for this
        // context.
        if (!playbackController.shouldShowAd(SongByMyPlaylistActivity.this) || !(songs.size() >= 10))
            return;

        // The network name in AppConfig selects the ad source; a name not listed matches no case,
        // and no ads are loaded.
        switch (AppConfig.interstitialAdNetwork) {
            case "Admob":
                // Requests up to five AdMob native ads. Each one is handed to the adapter as it
                // loads, and any exception the adapter throws is printed rather than propagated.
                new AdLoader.Builder(SongByMyPlaylistActivity.this, AppConfig.nativeAdId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                                try {
                                    adapter.addAdmobNativeAd(unifiedNativeAd);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                        })
                        .build().loadAds(new AdRequest.Builder().build(), 5);
                break;
            case "StartApp":
                final StartAppNativeAd nativeAd = new StartAppNativeAd(this);
                // Asks StartApp for three native ads with their bitmaps downloaded automatically.
                // On success the whole batch goes to the adapter, and a failure leaves the list
                // without ads.
                nativeAd.loadAd(new NativeAdPreferences()
                                .setAdsNumber(3)
                                .setAutoBitmapDownload(true)
                                .setPrimaryImageSize(2),
                        new AdEventListener() {
                            @Override
                            public void onReceiveAd(Ad ad) {
                                // Skips the hand-off if no adapter is set when the callback
                                // arrives.
                                if (adapter != null)
                                    adapter.addStartAppNativeAds(nativeAd.getNativeAds());
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {
                            }
                        });
                break;

            case "AppLovins MAX":
            case "Zenvovel":
                // No ads are fetched here for these two networks; the adapter is only switched
                // into its native-ad mode.
                adapter.setNativeAdsEnabled(true);
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Lets the search item collapse its action view and appear in the bar when there is room.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
        // Collapses the app bar when search opens, which leaves more space for the filtered rows.
        searchView.setOnSearchClickListener(v -> appBarLayout.setExpanded(false));

        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded; the query goes to the adapter's
            // filter, and the adapter is then told to redraw.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling, because
            // filtering already follows each keystroke.
            return false;
        }
    };

    public void updateEmptyState() {
        // The label uses the size of songs, so a list of 12 shows 12 followed by the localized
        // songs string.
        songCountView.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears any earlier empty view, so repeated calls don't stack copies in the
            // container.
            emptyContainer.removeAllViews();
            // Inflated without a parent and then added to the container. Its retry button is
            // hidden, and the other two buttons open the download and offline music screens.
            @SuppressLint("InflateParams") View noDownloadView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_err_nodata, null);

            noDownloadView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            noDownloadView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SongByMyPlaylistActivity.this, DownloadActivity.class);
                    startActivity(intent);
                }
            });
            noDownloadView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SongByMyPlaylistActivity.this, OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(noDownloadView);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then dismisses an open dialog, and only
        // after that leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow follows the same order as back, so an expanded panel collapses
            // before the screen closes.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives sticky SongItem events on the main thread and redraws the rows. It then removes the
     * sticky event so it is handled once and not delivered again to later subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(SongItem songItem) {
        adapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(songItem);
    }

    @Override
    public void onDestroy() {
        // The null check covers an onCreate that ended before setupAdapter ran; the adapter is
        // released before super.onDestroy.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
