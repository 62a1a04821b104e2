/*
 * Loads a three-column grid of entries from a remote API and shows them, or shows an error layout
 * when nothing is listed. With no arguments it pages through the artists endpoint as the user
 * scrolls. With any argument bundle it loads the home-collections endpoint once. Each result is
 * appended to items, with null placeholders where native ads go, and then the adapter is built or
 * refreshed. items, page, endReached, loadingMore and adapterCreated are shared between the scroll
 * listener, requestArtists, setupAdapter and the retry button, and they decide whether the next
 * load creates a new adapter or only refreshes the current one.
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
import com.wellalia.adapter.ArtistAdapter;
import com.wellalia.asyncTask.ArtistListTask;
import com.wellalia.interfaces.ListLoadCallback;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.item.AudioItem;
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

public class ArtistFragment extends Fragment {

    /**
     * Checks connectivity, gates ads, shows interstitials and alerts, and builds request bodies;
     * the listener given to it opens the song list for a tapped position.
     */
    private SongActions helper;

    /**
     * Sent through buildRequest with every request; it is empty in paged mode.
     */
    private String collectionId = "";
    /**
     * Next page to request in paged mode; it moves forward only after a successful non-empty page.
     */
    private int page = 1;
    private AdLoader adLoader;
    private ArtistAdapter adapter;
    /**
     * Mixes AudioItem entries with null ad slots; adapter positions index straight into this list,
     * as the casts in the click listener rely on.
     */
    private ArrayList items;
    /**
     * Created in the constructor and never cleared in onCreateView, so ads loaded for an earlier
     * view stay in it.
     */
    private ArrayList nativeAds;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private String errorMessage;
    private RecyclerView recyclerView;
    /**
     * Set by an empty page or a server error and cleared only by the retry button; while true,
     * scrolling requests nothing.
     */
    private Boolean endReached = false;
    /**
     * While false, the next successful result builds a new adapter; the scroll handler sets it
     * true so later pages only notify the existing one.
     */
    private Boolean adapterCreated = false;
    /**
     * Stops the scroll listener from starting a second request before the current one reports
     * back.
     */
    private Boolean loadingMore = false;
    private GridLayoutManager layoutManager;

    /**
     * True when arguments were supplied; it picks the endpoint and turns off endless scrolling.
     */
    private Boolean isHomeCollection = false;

    public ArtistFragment() {
        nativeAds = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        helper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {
                // Ad slots are null entries, so tapping one opens nothing; for real entries the id
                // and name are read from items at the same position.
                if (adapter.getItem(position) != null) {
                    Intent sbc = new Intent(getActivity(), SongByCatActivity.class);
                    sbc.putExtra("type", getString(R.string.artist));
                    sbc.putExtra("id", ((AudioItem) items.get(position)).getId());
                    sbc.putExtra("name", ((AudioItem) items.get(position)).getName());
                    startActivity(sbc);

                }
            }
        });

        // If getArguments() is null, the exception drops into paged artist mode. Any non-null
        // bundle selects home-collection mode, even one with no "id" (collectionId is then null).
        try {
            collectionId = getArguments().getString("id");
            isHomeCollection = true;
        } catch (Exception e) {
            collectionId = "";
            isHomeCollection = false;
            e.printStackTrace();
        }

        // A new view starts with an empty list, so the first result shows the spinner and builds a
        // fresh adapter.
        items = new ArrayList<>();
        // a new view lists again from the first page
        page = 1;
        // loadingMore is not reset here, unlike these two flags.
        endReached = adapterCreated = false;
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_artist);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_artist);

        // With three spans, a row for which isFullSpan is true, or whose view type is -2, takes
        // all 3 columns; every other cell takes 1.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                            @Override
                                            public int getSpanSize(int position) {
                                                // ad rows and full-width rows span the whole grid
                                                return (adapter.getItemViewType(position) == -2 || adapter.isFullSpan(position)) ? layoutManager.getSpanCount() : 1;
                                            }
                                        }
        );

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Every tap, ad rows included, goes through showInterstitialAd with the tapped position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.showInterstitialAd(position, "");
            }
        }));

        // Home collections come back in a single request, so only paged mode listens for scrolling
        // to the end.
        if (!isHomeCollection) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if (!endReached && !loadingMore) {
                        loadingMore = true;
                        Handler handler = new Handler();
                        // A zero delay still defers the request to a later pass of the main loop
                        // instead of running it inside the scroll callback.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Marks that an adapter exists, so this page's result calls
                                // notifyDataSetChanged instead of replacing the adapter and losing
                                // the scroll position.
                                adapterCreated = true;
                                requestArtists();
                            }
                        }, 0);
                    }
                }
            });
        }

        // The first request runs on every view creation, starting from page 1.
        requestArtists();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the host already put in the menu, so only the search item shows while
        // this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setOnQueryTextListener(queryListener);
    }

    /**
     * Kept as a field so the SearchView built in onCreateOptionsMenu can reuse the same listener.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // newText is text entered by user to SearchView
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // query is final text submitted by user in SearchView
            query = query.replace(" ", "%20");
            // Only spaces are encoded, so "a b" is stored as "a%20b" and other characters pass
            // unchanged; the query goes into the static AppConfig field rather than into fragment
            // arguments.
            AppConfig.searchQuery = query;
            Fragment newFragment = new ArtistFragment3();
            // Hiding and adding, instead of replacing, keeps the current fragment's view alive; it
            // hides whatever fragment sits in R.id.fragment, which need not be this one.
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // hide the existing current fragment
            transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
            // add the transaction
            transaction.add(R.id.fragment, newFragment, getString(R.string.search_artist));
            // The back-stack entry lets Back remove the search fragment and show the hidden one
            // again.
            transaction.addToBackStack(getString(R.string.search_artist));
            transaction.commit();
            // Returning true marks the submit as handled, so SearchView does not act on it
            // further.
            return true;
        }
    };


    private void requestArtists() {
        // Offline, nothing is requested, the internet error layout is shown and loadingMore is
        // cleared, so a later scroll asks again.
        if (helper.isOnline()) {
            String apiUrl;
            String requestUrl;
            // Paged mode puts the page in the URL, so page 3 requests ".../artists?page=3";
            // home-collection mode has no page and relies on collectionId in the body.
            if (!isHomeCollection) {
                requestUrl = "https://musicapp.example/online_mp3_app/api/v1/artists" + "?page=" + page;
                apiUrl = "https://musicapp.example/online_mp3_app/api/v1/artists";
            } else {
                requestUrl = "https://musicapp.example/online_mp3_app/api/v1/home_collections";
                apiUrl = "https://musicapp.example/online_mp3_app/api/v1/home_collections";
            }
            // requestUrl goes to execute, while the body is built from apiUrl and collectionId;
            // the callback runs for both modes.
            new ArtistListTask(new ListLoadCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only on an empty list, so loading a later page
                    // keeps the current rows visible.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String callbackStatus, String auth, String message, ArrayList callbackItems) {
                    // If the fragment is no longer attached, the result is dropped and no view or
                    // string resource is touched.
                    if (getActivity() != null) {
                        if (callbackStatus.equals("1")) {
                            // An auth value of "-1" adds nothing and shows the unauthorized-access
                            // alert with the server's message instead.
                            if (!auth.equals("-1")) {
                                if (callbackItems.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    // On the first request no adapter exists yet, so hideLoadMore
                                    // throws on the null field and the catch swallows it.
                                    try {
                                        adapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                } else {
                                    for (int i = 0; i < callbackItems.size(); i++) {
                                        items.add(callbackItems.get(i));
                                        // The ad check runs once per added item, so a placeholder
                                        // can fall between items of the same page.
                                        if (helper.shouldShowAd(getActivity())) {
                                            // A null entry marks an ad slot. lastIndexOf returns
                                            // -1 when there is none, so counting starts at 0. With
                                            // nativeAdPosition = 5, nulls land at indexes 5, 11, 17… An
                                            // interval of 0 makes the modulo throw
                                            // ArithmeticException.
                                            int lastAdPosition = items.lastIndexOf(null);
                                            int itemsSinceLastAd = items.size() - (lastAdPosition + 1);
                                            int adInterval = AppConfig.nativeAdPosition;
                                            if (itemsSinceLastAd % adInterval == 0) {
                                                // Insert null as an ad placeholder
                                                items.add(null);
                                            }
                                        }
                                    }
                                    // A failed or empty response leaves page unchanged, so a retry
                                    // asks for the same page again.
                                    page = page + 1;
                                    setupAdapter();
                                }

                            } else {
                                helper.showAlert(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // A server error also ends paging until the retry button clears
                            // endReached.
                            endReached = true;
                            try {
                                adapter.hideLoadMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // This runs after all three result branches, so the spinner never stays up
                        // once an attached fragment gets a reply.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }, helper.buildRequest(apiUrl, 0, "", "", "", "", collectionId, "", "", "", "", "", "", "", "", "", "", null)).execute(requestUrl);

        } else {
            // The string set here is what updateEmptyState matches to choose the no-internet
            // layout.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loadingMore = false;
        }
    }


    private void setupAdapter() {
        // In home-collection mode adapterCreated never turns true, so each successful load,
        // retries included, builds a new adapter and requests native ads again.
        if (!adapterCreated) {
            adapter = new ArtistAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
            // Load native ads
            loadNativeAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When the list is empty, errorMessage must already equal one of the three error strings,
     * because it alone picks which layout is inflated.
     */
    public void updateEmptyState() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Repeated calls, such as one after each failed retry, would otherwise stack several
            // error layouts in the frame.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }
            // Every error layout must contain the message view and all three buttons looked up
            // below.
            TextView res_msg = (TextView) layout.findViewById(R.id.tv_empty_msg);
            res_msg.setText(errorMessage);

            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only endReached is cleared; page keeps its value, so paging resumes where it
                    // stopped.
                    endReached = false;
                    requestArtists();
                }
            });

            layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent di = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(di);
                }
            });

            layout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mli = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(mli);
                }
            });

            emptyView.addView(layout);
        }
    }

    /**
     * Ads are requested only when shouldShowAd allows them, the interstitial network is neither of
     * the two named here, and items holds at least 10 entries, ad slots included; with 9 entries
     * it returns without loading.
     */
    private void loadNativeAds() {
        if (helper.shouldShowAd(getActivity())) {
            if (!AppConfig.interstitialAdNetwork.equals("Zenvovel")) {
                if (!AppConfig.interstitialAdNetwork.equals("StartApp")) {
                    if (items.size() < 10) {
                        return;
                    }
                    AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                    Bundle extras = new Bundle();
                    AdRequest adRequest;

                    // Both branches attach empty extras bundles; the second also registers one for
                    // the Facebook mediation adapter.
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

                    // The callback runs once for each ad that loads, collecting it into nativeAds.
                    adLoader = builder.forNativeAd(
                            new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    try {
                                        // While the loader is still fetching, ads are only
                                        // collected; a callback that arrives after loading has
                                        // finished hands the whole list to the adapter.
                                        if (adLoader.isLoading()) {
                                            nativeAds.add(nativeAd); // Add the nativeAd to the array
                                        } else {
                                            nativeAds.add(nativeAd); // Add the nativeAd to the array
                                            adapter.setNativeAds(nativeAds);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .build();
                    // Asks for up to 5 native ads in a single request.
                    adLoader.loadAds(adRequest, 5);
                }
            }
        }
    }

}
