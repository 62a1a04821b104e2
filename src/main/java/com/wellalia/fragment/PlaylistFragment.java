/*
 * Shows playlists in a two-column grid. With an "id" argument it makes a single home-collections
 * request; without one it pages through the playlist endpoint as the user scrolls. Each non-empty
 * result is appended to items, with null slots spaced every adInterval entries when ads are shown.
 * The adapter is built on the first such result and only notified afterwards. An empty, failed or
 * offline result inflates one of three error layouts with retry and shortcut buttons. Submitting a
 * search hides this screen under a search fragment, and native ads are requested once, when the
 * adapter is first created.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.wellalia.adapter.PlaylistHomeAdapter;
import com.wellalia.asyncTask.PlaylistTask;
import com.wellalia.interfaces.ListResultHandler;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByServerPlaylistActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EndlessScrollListener;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    private PlaylistHomeAdapter adapter;
    /**
     * Playlist entries in display order, with null entries mixed in as ad slots by loadPlaylists.
     */
    private ArrayList items;

    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private String errorMessage;
    private String collectionId = "";

    private SearchView searchView;

    private AdLoader adLoader;

    /**
     * Next page to request; it starts at 1 and advances only after a non-empty page.
     */
    private int page = 1;
    /**
     * Stays 0 unless native ads are enabled in AppConfig.
     */
    private int adInterval = 0;

    /**
     * Set when a page comes back empty or the server reports failure; nothing in the class sets it
     * back to false, so paging stops for good.
     */
    private Boolean reachedEnd = false;
    /**
     * While false, updateAdapter builds a new adapter; the load-more path sets it true so later
     * pages only notify the existing one.
     */
    private Boolean adapterCreated = false;
    /**
     * True when an "id" argument was read; it selects the home-collections request and turns off
     * endless scrolling.
     */
    private Boolean homeCollection = false;
    /**
     * Most recent request task, which the scroll listener checks so that it does not start a
     * second page while one is running.
     */
    private AsyncTask task;

    /**
     * Native ads received so far; the list is handed to the adapter once the loader finishes.
     */
    private ArrayList nativeAds = new ArrayList();
    private SongActions appHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // The listener receives a position back from SongActions and opens the playlist screen for
        // the adapter's item there; positions where the adapter returns null open nothing.
        appHelper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String msg) {
                if (adapter.getItem(position) != null) {
                    Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                    intent.putExtra("item", adapter.getItem(position));
                    startActivity(intent);
                }
            }
        });

        try {

            // Without fragment arguments getArguments() returns null, and the resulting exception
            // lands in the catch, which selects the paged mode. Arguments without an "id" still
            // select home mode, with a null id.
            collectionId = getArguments().getString("id");
            homeCollection = true;

        } catch (Exception e) {
            collectionId = "";
            homeCollection = false;
            e.printStackTrace();
        }

        items = new ArrayList();

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows of view type -2, or rows the adapter marks as full span, take both grid
                // columns; every other row takes one column.
                if (adapter.getItemViewType(position) == -2 || adapter.isFullSpan(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap goes to SongActions with the tapped position, and the
                        // MessageListener above opens the playlist from there.
                        appHelper.showInterstitialAd(position, "");
                    }
                }));

        // Only the paged endpoint supports loading more, so the home-collection view gets no
        // scroll listener.
        if(!homeCollection) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    // Once reachedEnd is true (empty page or server error) scrolling stops fetching
                    // and only hides the footer spinner. A page still on its way is not asked for twice.
                    if (!reachedEnd && task != null && task.getStatus() != AsyncTask.Status.FINISHED) return;
                    if (!reachedEnd) {
                        // A zero delay defers the load to the next pass of this thread's message
                        // queue instead of running it inside the scroll callback.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                adapterCreated = true;
                                loadPlaylists();
                            }
                        }, 0);
                    }

                    // disable progress bar
                    else {
                        // After the end is reached, scrolling to the bottom only removes the
                        // adapter's loading footer.
                        adapter.hideLoadMore();
                    }

                }
            });
        }


        // calculate the ad interval
        if (AppConfig.isNativeAdOn) {
            // Rounds an odd configured position up to the next even number, so slots line up with
            // whole two-column rows: 5 gives an interval of 6, and 4 stays 4.
            if (AppConfig.nativeAdPosition % 2 != 0)
                adInterval = AppConfig.nativeAdPosition + 1;
            else adInterval = AppConfig.nativeAdPosition;
        }

        // First request; later pages come from the scroll listener and the retry buttons.
        loadPlaylists();
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
        return view;
    }


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {


        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the default handling; nothing is fetched until
            // submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query is stored in the shared AppConfig field with spaces already encoded as
            // %20, for the search fragment to use.
            AppConfig.searchQuery = s.replace(" ", "%20");

            SearchPlaylistFragment searchFragment = new SearchPlaylistFragment();
            FragmentManager fragmentManager = getParentFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The screen on top of R.id.fragment is hidden under the search fragment.
            transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search_playlist));
            // Adding to the back stack lets Back remove the search fragment and show the hidden
            // screen again.
            transaction.addToBackStack(getString(R.string.search_playlist));
            transaction.commit();
            return true;

        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so that only the search entry is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Requests native ads only when SongActions allows ads, the interstitial network is neither of
     * the two names checked here, and at least 10 entries are loaded; otherwise it does nothing.
     */
    private void loadNativeAds() {

        if (appHelper.shouldShowAd(getActivity())) {
            if (!AppConfig.interstitialAdNetwork.equals("Zenvovel") &&
                    !AppConfig.interstitialAdNetwork.equals("StartApp")) {
                if(items.size() >= 10) {

                    AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                    AdRequest adRequest;

                    Bundle extras = new Bundle();

                    // Both branches attach the same empty extras bundle; they differ only in
                    // whether the Facebook mediation adapter also receives it.
                    if (AppConfig.secondaryAdNetwork.equals("Admob")) {
                        adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                    } else {
                        adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, new Bundle())
                                .addNetworkExtrasBundle(FacebookMediationAdapter.class, extras)
                                .build();
                    }

                    adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                // Ads that arrive while the batch is still loading are only
                                // collected; the callback that finds loading finished also pushes
                                // the whole list to the adapter in one call.
                                if (adLoader.isLoading()) {
                                    nativeAds.add(nativeAd);
                                } else {
                                    nativeAds.add(nativeAd);
                                    adapter.setNativeAds(nativeAds);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();

                    // Asks for up to five native ads in one batch.
                    adLoader.loadAds(adRequest, 5);
                }
            }
        }
    }


    /**
     * Makes one request for the current mode and page. Results arrive in the handler, which
     * appends to items, advances page and refreshes the adapter; offline, it shows the no-internet
     * layout and makes no request.
     */
    private void loadPlaylists() {

        if (appHelper.isOnline()) {

            String url;
            String apiName;

            // Only the paged URL carries the page number; the home-collections URL is the same on
            // every call.
            if(!homeCollection) {
                url = "https://musicapp.example/online_mp3_app/api/v1/playlist" + "?page=" + String.valueOf(page);
                apiName = "https://musicapp.example/online_mp3_app/api/v1/playlist";
            } else {
                url = "https://musicapp.example/online_mp3_app/api/v1/home_collections";
                apiName = "https://musicapp.example/online_mp3_app/api/v1/home_collections";
            }

            ListResultHandler resultHandler = new ListResultHandler() {
                @Override
                public void onResult(String success, String authStatus, String message, ArrayList data) {

                    // A fragment that is no longer attached to an activity ignores the result,
                    // because the code below needs a context for strings and views.
                    if (getActivity() != null) {

                        if (success.equals("1")) {

                            // An auth status of "-1" shows an unauthorised-access alert and leaves
                            // the list unchanged.
                            if (!authStatus.equals("-1")) {

                                if (data.size() == 0) {
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    // If the first response is already empty, no adapter exists
                                    // yet, and the exception thrown here is caught and printed.
                                    try {
                                        adapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Shows the no-data layout only when nothing has been loaded
                                    // yet; with items on screen it just keeps the list visible.
                                    updateEmptyState();
                                } else {

                                    for (int i = 0; i < data.size(); i++) {
                                        items.add((ServerPlaylistItem) data.get(i));

                                        if (appHelper.shouldShowAd(getActivity())) {
                                            // lastIndexOf returns -1 when no slot exists yet, so
                                            // the count below then equals the whole list size.
                                            int lastIndex = items.lastIndexOf(null);

                                            // Counts the entries after the last null slot and
                                            // appends a new slot each time that count is a
                                            // multiple of adInterval. With an interval of 6 and no
                                            // slot yet, the sixth playlist makes the count 6 and a
                                            // null is added as the seventh entry.
                                            if (((items.size() - (lastIndex + 1)) % adInterval) == 0) {
                                                items.add(null);
                                            }
                                        }
                                    }

                                    page = page + 1;
                                    updateAdapter();
                                }

                            } else {
                                appHelper.showAlert(getString(R.string.error_unauth_access), message);
                            }

                        } else {
                            // A failed response also ends paging, so scrolling no longer retries;
                            // only the retry button on the error layout does.
                            reachedEnd = true;
                            try {
                                adapter.hideLoadMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }

                        // Hides the full-screen spinner on every attached result, whichever branch
                        // ran above.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner appears only while the list is empty; later pages
                    // rely on the adapter's footer instead.
                    if (items.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            };


            String[] urls = {url};
            // The paged endpoint receives the current page; collectionId is passed through in both
            // modes.
            okhttp3.RequestBody body = appHelper.buildRequest(apiName, page, "", "", "", "", this.collectionId, "", "", "", "", "", "", "", "", "", "", null);

            // The task is kept so the scroll listener can tell whether a request is still running.
            task = new PlaylistTask(resultHandler, body).execute(urls);

        } else {
            // no network connection
            errorMessage = getString(R.string.err_internet_not_conn);
            // Shows the no-internet layout only when nothing is loaded yet, since updateEmptyState
            // keeps the list visible once items exist.
            updateEmptyState();
        }
    }

    /**
     * Builds and attaches the adapter, then requests native ads, the first time results arrive in
     * a mode where adapterCreated is still false; otherwise it only tells the existing adapter
     * that items changed.
     */
    private void updateAdapter() {

        if (!adapterCreated) {
            adapter = new PlaylistHomeAdapter(getActivity(), items);

            recyclerView.setAdapter(adapter);
            updateEmptyState();
            loadNativeAds();

        } else adapter.notifyDataSetChanged();
    }

    /**
     * Shows the list when items holds anything; otherwise it rebuilds the empty container from
     * scratch. In the empty case errorMessage must hold one of the three strings set in
     * loadPlaylists, because it selects the layout.
     */
    public void updateEmptyState() {

        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removes the previous error view so repeated calls do not stack layouts in the
            // container.
            emptyContainer.removeAllViews();

            // inflate layout
            LayoutInflater in = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                view = in.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = in.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = in.inflate(R.layout.layout_err_server, null);
            }

            TextView t = (TextView) view.findViewById(R.id.tv_empty_msg);
            t.setText(errorMessage);
            // Retry repeats loadPlaylists with the current page and mode.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPlaylists();
                }
            });

            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(view);
        }
    }

}
