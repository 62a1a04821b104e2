/*
 * Shows a three-column grid of music categories requested through CategoryListTask. It works in
 * one of two modes: paged category lists, or one unpaged home-collections request when the
 * fragment has arguments. onCreateView wires the grid, tap handling and the scroll pager, then
 * calls loadCategories. Its callback appends results and null ad slots to items, advances page and
 * hands off to showItems, which builds the adapter once and afterwards only refreshes it.
 * updateEmptyView swaps the grid for an error layout whenever items is empty. Submitting a search
 * stores the query in AppConfig and stacks a CategoryFragment over the current screen.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.wellalia.adapter.CategoryAdapter;
import com.wellalia.asyncTask.CategoryListTask;
import com.wellalia.interfaces.ListResultCallback;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.item.CategoryItem;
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

public class CategoriesFragment extends Fragment {

    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    /**
     * Created anew for each view; its listener is the path by which a tap, after
     * showInterstitialAd, opens a category.
     */
    private SongActions dataManager;
    private CategoryAdapter adapter;
    /**
     * Raw type so that CategoryItem entries and the null entries that mark ad slots share one
     * list.
     */
    private ArrayList items;
    private CircularProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    /**
     * True while a page request is in flight. The scroll listener sets it, and a finished result
     * or the offline path clears it, so scrolling cannot stack requests.
     */
    private Boolean loadingMore = false;
    private String errorMessage = "";
    /**
     * Passed to buildRequest on every load: empty in category mode, the argument id in
     * home-collections mode.
     */
    private String parentId = "";
    /**
     * Next page to request. It grows by one only after a successful non-empty result, so a failed
     * or empty page is requested again on retry.
     */
    private int page = 1;
    /**
     * endReached stops the pager. reloadRequested makes showItems refresh the existing adapter
     * instead of building a new one. isHomeCollections picks the endpoint and turns paging off.
     */
    private Boolean endReached = false, reloadRequested = false, isHomeCollections = false;
    private AdLoader adLoader;
    /**
     * Native ads collected while the AdLoader runs, then given to the adapter in a single call
     * once loading ends.
     */
    private final ArrayList nativeAds = new ArrayList();

    /**
     * Only submit acts; returning false from onQueryTextChange leaves typing to the SearchView's
     * default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Only spaces are encoded; all other characters are stored exactly as typed.
            AppConfig.searchQuery = query.replace(" ", "%20");
            CategoryFragment fragment = new CategoryFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the screen on top of R.id.fragment.
            transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
            // The tag and the back-stack name are the same string. Pressing back reverses this
            // transaction, removing the search fragment and showing the hidden one again.
            transaction.add(R.id.fragment, fragment, getString(R.string.search_categories));
            transaction.addToBackStack(getString(R.string.search_categories));
            transaction.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that other menus added, so only the search action shows. This method runs
        // because onCreateView calls setHasOptionsMenu(true).
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search view sits in the bar as an icon when there is room and expands when tapped.
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Taps go through showInterstitialAd. It passes the position back here, and that position opens
        // the song list for the category.
        dataManager = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int pos, String command) {
                // Nothing opens when the adapter returns null for the tapped position.
                if (adapter.getItem(pos) != null) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.categories));
                    intent.putExtra("id", adapter.getItem(pos).getId());
                    intent.putExtra("name", adapter.getItem(pos).getName());
                    startActivity(intent);
                }
            }
        });

        // Any argument bundle switches to home collections. With no bundle, getArguments() is null
        // and the NullPointerException lands in the catch, giving plain categories. A bundle
        // without an id still picks home collections, with parentId null.
        try {
            parentId = getArguments().getString("id");
            isHomeCollections = true;
        } catch (Exception e) {
            parentId = "";
            isHomeCollections = false;
            e.printStackTrace();
        }

        items = new ArrayList();
        // a new view lists again from the first page
        page = 1;
        endReached = reloadRequested = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        // The span lookup below reads adapter, but no row is laid out before showItems sets it.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type -2 and ad slots span the whole row
                return (adapter.getItemViewType(position) == -2 || adapter.isFullSpan(position))
                        ? gridLayoutManager.getSpanCount()
                        : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                dataManager.showInterstitialAd(position, "");
            }
        }));

        // Home collections arrive in one unpaged response, so only category mode gets the pager.
        if (!isHomeCollections) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    // Once endReached is set, later scroll triggers only hide the load-more row.
                    if (!endReached) {
                        if (!loadingMore) {
                            loadingMore = true;
                            // Posting with no delay runs the load on a later pass of this thread's
                            // message loop, not inside the scroll callback. reloadRequested makes
                            // the result refresh the current adapter.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    reloadRequested = true;
                                    loadCategories();
                                }
                            }, 0);
                        }
                    } else {
                        adapter.hideLoadMore();
                    }
                }
            });
        }

        loadCategories();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Shared by the first load, the pager and the retry button. How the result is shown depends on
     * reloadRequested and on whether items is already empty.
     */
    private void loadCategories() {
        // Offline, no request is sent. The internet error layout shows only if the list is empty,
        // and loadingMore is cleared so the next scroll can try again.
        if (dataManager.isOnline()) {

            String url;
            String postUrl;

            // In category mode the page goes into the URL query, so page 3 gives the category
            // endpoint with ?page=3. Home collections use the bare endpoint, though page and
            // parentId still pass through buildRequest.
            if (!isHomeCollections) {
                postUrl = "https://musicapp.example/online_mp3_app/api/v1/category";
                url = postUrl + "?page=" + String.valueOf(page);
            } else {
                postUrl = "https://musicapp.example/online_mp3_app/api/v1/home_collections";
                url = postUrl;
            }

            ListResultCallback callback = new ListResultCallback() {

                @Override
                public void onStart() {
                    // The spinner replaces the grid only on the first load; later pages load while
                    // the grid stays visible.
                    if (items.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String auth, String message, ArrayList itemsLocal) {
                    // Once the fragment is detached there is no activity and getString would
                    // throw, so late results are dropped; loadingMore then stays set.
                    if (getActivity() != null) {
                        if (status.equals("1")) {

                            // Auth "-1" shows the message in an alert instead of adding items.
                            if (!auth.equals("-1")) {
                                if (itemsLocal.size() == 0) {
                                    // An empty page ends paging. updateEmptyView shows the
                                    // no-categories layout only if nothing was loaded before;
                                    // otherwise it keeps the grid.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    updateEmptyView();
                                } else {
                                    // After every nativeAdPosition categories since the last null, a
                                    // null ad slot is added, but never after the last item of a
                                    // page. For example, with nativeAdPosition 4 and a 10-item first
                                    // page, nulls land at indexes 4 and 9. Counting carries across
                                    // pages because it starts after the last null. nativeAdPosition
                                    // must be non-zero, or the modulo throws.
                                    for (int i = 0; i < itemsLocal.size(); i++) {
                                        // Each entry is cast to CategoryItem, so a result list
                                        // holding any other type throws here.
                                        items.add((CategoryItem) itemsLocal.get(i));
                                        // a null entry marks a native ad slot
                                        if (dataManager.shouldShowAd(getActivity())) {
                                            int lastAdIndex = items.lastIndexOf(null);
                                            int itemsSinceLastAd = items.size() - (lastAdIndex + 1);
                                            if (itemsSinceLastAd % AppConfig.nativeAdPosition == 0) {
                                                if ((itemsLocal.size() - 1) != i) {
                                                    items.add(null);
                                                }
                                            }
                                        }
                                    }

                                    page = page + 1;
                                    showItems();
                                }
                            } else {
                                dataManager.showAlert(getString(R.string.error_unauth_access), message);
                            }

                        } else {
                            // The adapter does not exist yet if the first load fails, so
                            // hideLoadMore can throw here.
                            try {
                                // endReached is set before the call that can throw, so paging
                                // stops even if hideLoadMore fails.
                                endReached = true;
                                adapter.hideLoadMore();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The server error layout shows only if the list is still empty;
                            // loaded pages stay on screen.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        // Both status outcomes end here, hiding the spinner and letting the pager
                        // request again.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            };

            new CategoryListTask(callback, dataManager.buildRequest(postUrl, page, "", "", "", "", parentId, "", "", "", "", "", "", "", "", "", "", null)).execute(url);

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loadingMore = false;
        }
    }

    /**
     * Requests up to 5 native ads and hands them to the adapter once loading finishes. This is
     * skipped when ads are off, when the interstitial network is Zenvovel or StartApp, or when
     * fewer than 10 items have loaded.
     */
    private void loadNativeAds() {

        if (dataManager.shouldShowAd(getActivity()) && !AppConfig.interstitialAdNetwork.equals("Zenvovel") && !AppConfig.interstitialAdNetwork.equals("StartApp")) {
            if (items.size() >= 10) {

                // Ads are built from AppConfig.nativeAdId, and the loader is kept in a field so
                // the listener can ask whether loading has finished.
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);

                // extras is never filled, so both branches attach only empty bundles. They differ
                // only in whether the Facebook mediation adapter gets one.
                Bundle extras = new Bundle();
                AdRequest request;

                if (AppConfig.secondaryAdNetwork.equals("Admob")) {
                    request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else {
                    request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, new Bundle())
                            .addNetworkExtrasBundle(FacebookMediationAdapter.class, extras)
                            .build();
                }

                // adLoader is assigned by build() before loadAds runs, so the listener can read
                // it. While the loader is still loading, each ad is only stored; the ad that
                // arrives once loading has finished triggers setNativeAds with every ad collected.
                // Any failure here is only logged.
                adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        try {
                            if (adLoader.isLoading()) {
                                nativeAds.add(ad);
                            } else {
                                nativeAds.add(ad);
                                adapter.setNativeAds(nativeAds);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).build();
                adLoader.loadAds(request, 5);
            }
        }
    }

    private void showItems() {
        // The first load builds the adapter and asks for native ads once. Paging loads only redraw
        // the grid with the appended entries.
        if (!reloadRequested) {
            adapter = new CategoryAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
            loadNativeAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The error layout is chosen by comparing errorMessage with three error strings. Every path
     * that reaches here with an empty list has set errorMessage to one of them first.
     */
    public void updateEmptyView() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Clearing first keeps repeated calls from stacking error layouts in the container.
            emptyContainer.removeAllViews();
            LayoutInflater li = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                view = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = li.inflate(R.layout.layout_err_server, null);
            }

            // Each of the three layouts must contain tv_empty_msg and the three buttons looked up
            // below.
            TextView emptyMsg = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);

            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry uses the current page and mode unchanged, and paging goes on once it
                    // answers.
                    endReached = false;
                    loadCategories();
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
