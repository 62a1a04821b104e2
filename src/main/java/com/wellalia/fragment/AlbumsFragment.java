/*
 * Shows a two-column grid of albums fetched page by page from a remote API, with native ad slots
 * mixed into the list and an error panel when nothing can be shown. onCreateView reads the
 * optional collection id, sets up the grid and fires the first requestAlbums; for the plain album
 * list an endless-scroll listener asks for each further page. Each result appends items to the
 * shared albums list, inserting a null marker after every adInterval albums, then updateAdapter
 * builds the adapter once and later only notifies it. The endReached and loading flags gate
 * paging, and showEmptyView switches between the grid and an error layout chosen by errorMessage.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.wellalia.adapter.AlbumsHomeAdapter;
import com.wellalia.asyncTask.AlbumListTask;
import com.wellalia.interfaces.ListResultListener;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByCatActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EndlessScrollListener;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    /**
     * Kept public and empty because the Android framework re-creates fragments through a
     * no-argument constructor; setup happens in onCreateView.
     */
    public AlbumsFragment() {
    }

    private AlbumsHomeAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView albumsView;
    /**
     * Backing list shared with the adapter; SongItem entries are albums and null entries mark
     * native ad slots.
     */
    private ArrayList albums;

    private FrameLayout emptyContainer;
    /**
     * Must equal one of three error strings whenever showEmptyView runs with an empty list, since
     * the error layout is picked by comparing against them.
     */
    private String errorMessage;

    /**
     * Set on an empty page or a failed response so the scroll listener stops requesting; the retry
     * button clears it.
     */
    private Boolean endReached = false;
    /**
     * False until the first scroll-triggered load; while false, updateAdapter creates a new
     * adapter and starts ad loading instead of notifying.
     */
    private Boolean adapterCreated = false;
    private Boolean loading = false;
    /**
     * True when arguments were supplied; then a single request goes to the home-collections
     * endpoint and no paging listener is added.
     */
    private Boolean homeCollections = false;

    private String collectionId = "";
    private CircularProgressBar progressBar;

    private SongActions appHelper;
    /**
     * page is the next page number to fetch and advances only after a non-empty page; adInterval
     * is the count of albums between ad markers.
     */
    private int page = 1, adInterval = 0;
    AdLoader adLoader;

    /**
     * Collects ads as they arrive; handed to the adapter only once the loader finishes.
     */
    ArrayList nativeAds = new ArrayList();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items added by the host activity or other fragments, so the search item
        // appears once.
        menu.clear(); //clear the menu before.
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    //Listeners
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; a search only
            // runs on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded for use in a URL, e.g. "old songs" becomes "old%20songs";
            // the result is left in the shared AppConfig field and the new fragment gets no
            // arguments.
            AppConfig.searchQuery = query.replace(" ", "%20");
            AlbumFragment nextFrag = new AlbumFragment();
            FragmentTransaction trans = getParentFragmentManager().beginTransaction();
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the screen on top of R.id.fragment.
            trans.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
            // Adding over the hidden fragment, not replacing it, keeps this list and its scroll
            // position alive; popping the back stack entry shows it again.
            trans.add(R.id.fragment, nextFrag, getString(R.string.search_albums));
            trans.addToBackStack(getString(R.string.search_albums));
            trans.commit();
            // Returning true marks the submit as handled.
            return true;
        }
    };

    /**
     * Fetches one page, or the home collections, asynchronously and merges the result into albums;
     * scroll-triggered callers set loading first, and the result and offline branches clear it
     * again.
     */
    private void requestAlbums() {
        if (appHelper.isOnline()) {
            String urlPath = "", baseUrl = "";
            // The album endpoint takes the page number as a query parameter; the collections
            // endpoint is fetched whole.
            if (!homeCollections) {
                urlPath = "https://musicapp.example/online_mp3_app/api/v1/album" + "?page=" + page;
                baseUrl = "https://musicapp.example/online_mp3_app/api/v1/album";
            } else {
                urlPath = "https://musicapp.example/online_mp3_app/api/v1/home_collections";
                baseUrl = "https://musicapp.example/online_mp3_app/api/v1/home_collections";
            }


            AlbumListTask request = new AlbumListTask(new ListResultListener() {
                @Override
                public void onResult(String success, String status, String message, ArrayList arrayList) {

                    // The task answers later; if the fragment has been detached by then, the
                    // result is dropped so no view update or string lookup runs without an
                    // activity.
                    if (getActivity() != null) {

                        // success "1" means the server answered; status "-1" inside it means
                        // access was refused.
                        if (success.equals("1")) {
                            if (!status.equals("-1")) {
                                // An empty page ends paging, because endReached stops the
                                // endless-scroll listener from asking for more.
                                if (arrayList.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        adapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyView();
                                } else{
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        albums.add((SongItem) arrayList.get(i));
                                        if (appHelper.shouldShowAd(getActivity())) {
                                            // lastIndexOf(null) returns -1 before the first
                                            // marker, so counting starts at index 0. With
                                            // adInterval 6: after six albums the size is 6, 6 - 0
                                            // divides evenly and a marker goes at index 6; after
                                            // six more the size is 13, 13 - 7 = 6, and the next
                                            // marker lands at 13. So each marker follows exactly
                                            // adInterval albums.
                                            int lastAdIndex = albums.lastIndexOf(null); //last index of ad
                                            if (((albums.size() - (lastAdIndex + 1)) % adInterval) == 0) {
                                                albums.add(null);
                                            }
                                        }
                                    }
                                    // The page advances only on a non-empty page, so a retry after
                                    // a failure asks for the same page again.
                                    page++;
                                    updateAdapter();
                                }
                            } else {
                                // This shows an alert but leaves endReached unset, so scrolling can
                                // still trigger another request.
                                appHelper.showAlert(getString(R.string.error_unauth_access), message);
                            }

                        } else {
                            // Any response whose success flag is not "1" ends paging; the server
                            // panel appears only if albums is still empty, otherwise showEmptyView
                            // keeps the grid visible.
                            endReached = true;
                            try {
                                adapter.hideLoadMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorMessage = getString(R.string.err_server);
                            showEmptyView();
                        }
                        // loading is cleared here and offline. The scroll listener sets it, so at
                        // most one page request is outstanding at a time.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {

                    // Only the first load shows the full-screen spinner; later pages rely on the
                    // adapter's load-more footer, which hideLoadMore removes.
                    if (albums.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        albumsView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, appHelper.buildRequest(baseUrl, 0, "", "", "", "", collectionId, "", "", "", "", "", "", "", "", "", "", null));
            // execute takes the page-specific URL, while buildRequest above was given the base URL
            // and collectionId.
            request.execute(urlPath);

        } else {
            // Offline, no task runs; loading is cleared at once so a later scroll can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyView();
            loading = false;
        }
    }

    /**
     * Requests up to five native ads, only when ads are enabled, the interstitial network is
     * neither of the two excluded ones and albums holds at least ten entries, markers included;
     * updateAdapter calls it whenever it creates an adapter.
     */
    private void loadNativeAds() {

        if(appHelper.shouldShowAd(getActivity()) &&
                !AppConfig.interstitialAdNetwork.equals("Zenvovel") &&
                !AppConfig.interstitialAdNetwork.equals("StartApp") &&
                albums.size() >=10) {

            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);

            AdRequest adRequest;

            Bundle bundle = new Bundle();
                // The bundle is empty in both branches; the non-AdMob branch also attaches extras
                // for the Facebook mediation adapter.
                if (AppConfig.secondaryAdNetwork.equals("Admob")) {
                    adRequest =  new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, new Bundle())
                            .addNetworkExtrasBundle(FacebookMediationAdapter.class, bundle)
                            .build();
                }

            adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                    try {

                        // Each callback stores its ad; only a callback arriving after the loader
                        // has stopped passes the whole list to the adapter, so ads reach it in one
                        // batch.
                        if (adLoader.isLoading()) {
                            // Add ad element
                            nativeAds.add(unifiedNativeAd);
                        } else {
                            // The AdLoader is no longer loading ads, add ad element
                            nativeAds.add(unifiedNativeAd);
                            adapter.setNativeAds(nativeAds);
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).build();
            adLoader.loadAds(adRequest, 5);
        }

    }

    /**
     * The first call creates the adapter over the shared albums list, so later appends only need a
     * notify.
     */
    private void updateAdapter() {

        if (!adapterCreated) {
            adapter = new AlbumsHomeAdapter(getActivity(), albums, true);
            albumsView.setAdapter(adapter);
            // Needed because onStart hid the grid on the first load; with items present this makes
            // it visible again.
            showEmptyView();
            loadNativeAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when albums has entries; otherwise rebuilds the error panel from scratch,
     * choosing the no-data, no-internet or server layout by matching errorMessage to its string.
     */
    public void showEmptyView() {
        if(albums.size() > 0){
            albumsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing old children keeps a repeated failure from stacking a second panel.
            emptyContainer.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                layout = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                layout = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if(errorMessage.equals(getString(R.string.err_server))){
                layout = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry repeats the request for the current page and category, and paging
                    // goes on once it answers.
                    endReached = false;
                    requestAlbums();
                }
            });

            layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            layout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(layout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // SongActions receives the activity and a callback that opens the album's songs by
        // position.
        appHelper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String msg) {
                // Null entries are ad slots, so a position landing on one opens nothing.
                if (adapter.getItem(position) != null) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", adapter.getItem(position).getId());
                    intent.putExtra("name", adapter.getItem(position).getName());
                    startActivity(intent);
                }
            }
        });

        // getArguments() is null when the fragment was created without arguments, so the call
        // throws and the catch selects the paged album list. Arguments without an id still select
        // collections mode, with a null collectionId.
        try{
            collectionId = getArguments().getString("id");
            homeCollections = true;
        } catch (Exception e){
            collectionId = "";
            homeCollections = false;
            e.printStackTrace();
        }


        albums = new ArrayList<>();
        // a new view lists again from the first page
        page = 1;
        // Reset together with the list because a re-created view needs a fresh adapter on its
        // first result.
        endReached = adapterCreated = false;
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        albumsView = view.findViewById(R.id.rv_albums);

        // Two columns; the span lookup below lets ads and full-span rows cover both.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // ad views (-2) and full-width items take the whole row
                return adapter.getItemViewType(position) != -2 && !adapter.isFullSpan(position) ? 1
                        : layoutManager.getSpanCount();
            }
        });

        albumsView.setLayoutManager(layoutManager);
        albumsView.setItemAnimator(new DefaultItemAnimator());
        albumsView.setHasFixedSize(true);

        albumsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Clicks go to SongActions with the position rather than opening the album
                // directly here.
                appHelper.showInterstitialAd(pos, "");
            }
        }));

        if (!homeCollections) {
            albumsView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // loading is set before the post so repeated scroll events cannot queue a
                    // second request while one is pending.
                    if (!endReached && !loading) {
                        loading = true;
                        Handler handler = new Handler();
                        // The zero-delay post runs the request after the current scroll callback
                        // returns, rather than inside it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // From here on updateAdapter notifies the existing adapter instead
                                // of creating one.
                                adapterCreated = true;
                                requestAlbums();
                            }
                        }, 0);
                    }
                }
            });
        }

        if(AppConfig.isNativeAdOn){
            // An odd position is rounded up to even so ad rows fall after complete two-column
            // rows: position 5 gives 6, position 4 stays 4. With native ads off, adInterval stays
            // 0.
            if(AppConfig.nativeAdPosition % 2 != 0){
                adInterval = AppConfig.nativeAdPosition + 1;
            } else {
                adInterval = AppConfig.nativeAdPosition;
            }
        }

        // The first page is requested only after adInterval is set, since inserting ad markers
        // divides by it.
        requestAlbums();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }
}
