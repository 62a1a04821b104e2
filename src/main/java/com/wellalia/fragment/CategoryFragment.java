/*
 * Lists categories that match the search text in a three-column grid, fetched one page at a time
 * by CategoryListTask. onCreateView wires the grid and requests the first page. Later pages come
 * from the endless scroll listener, and the retry button and query submission call fetchCategories
 * again. These callers share page, loading, reachedEnd and adapterCreated: loading keeps scroll
 * requests from overlapping, reachedEnd ends paging, and adapterCreated tells setupAdapter whether
 * to build a new CategoryAdapter or only notify the current one.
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.CategoryAdapter;
import com.wellalia.asyncTask.CategoryListTask;
import com.wellalia.interfaces.ListResultCallback;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByCatActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EndlessScrollListener;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Searchable grid of categories. It shares its layout and the AppConfig.searchQuery query field
 * with the artist listing, so a query submitted in either one feeds the other's next request.
 */
public class CategoryFragment extends Fragment {
    private SearchView searchView;
    private SongActions helper;

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;

    /**
     * Results of every loaded page are appended here and handed to CategoryAdapter in
     * setupAdapter.
     */
    private ArrayList items;
    private Boolean loading = false;
    private String errorMessage = "";
    /**
     * Next page to request. It advances only after a successful non-empty page, so after pages 1
     * and 2 it is 3.
     */
    private int page = 1;
    /**
     * Set when a successful page comes back empty. It is cleared when the view is created or a
     * query is submitted.
     */
    private Boolean reachedEnd = false;
    /**
     * False makes the next non-empty result build a new adapter. The scroll path sets it to true
     * so that later pages only notify the adapter.
     */
    private Boolean adapterCreated = false;
    private AsyncTask task;
    /**
     * Kept as a field so the span lookup can read its span count.
     */
    private GridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist, container, false);
        helper = new SongActions(getActivity(), new MessageListener() {
            @Override public void onMessage(int position, String type) {
                // Opens SongByCatActivity with the categories type string and the item's id and
                // name.
                Intent go = new Intent(getActivity(), SongByCatActivity.class);
                go.putExtra("type", getString(R.string.categories));
                // Items are read through the adapter, so position must be one the adapter
                // holds.
                go.putExtra("id", adapter.getItem(position).getId());
                go.putExtra("name", adapter.getItem(position).getName());
                startActivity(go);
            }
        });
        // The host activity must be MainActivity, or this cast throws.
        final ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.search_categories));

        items = new ArrayList<>();
        // a new view lists again from the first page
        page = 1;
        // The chained assignment sets both flags to false.
        reachedEnd = adapterCreated = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_artist);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_artist);
         // Three cells per row.
         layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Items of view type -2, or that the adapter marks as full span, fill all three columns;
        // the rest take one cell each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == -2
                        || adapter.isFullSpan(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        //===== Item Click Listener
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    // The tap position goes to SongActions; its message callback above uses it to
                    // open the category.
                    @Override public void onItemClick(View view, int position) {
                        helper.showInterstitialAd(position, "");
                    }
                })
        );

        //===== Load more listener
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            // The listener's own page count is not used; the fragment's page field decides what is
            // fetched.
            @Override public void onLoadMore(int current_page, int total_count) {
                if (!reachedEnd) {
                    if (!loading) {
                        loading = true;
                        // A zero delay queues the fetch on the message loop, so it runs after this
                        // scroll callback returns.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Later pages must refresh the current adapter instead of
                                // replacing it.
                                adapterCreated = true;
                                fetchCategories();
                            }
                        }, 0);
                    }
                } else {
                    // Once paging has ended, reaching the bottom only asks the adapter to hide its
                    // load-more row.
                    adapter.hideLoadMore();
                }
            }
        });

        // Requests page 1 for the current AppConfig.searchQuery straight away.
        fetchCategories();
        // Needed for onCreateOptionsMenu to run and add the search box.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void fetchCategories() {
        // Offline skips the request and shows the internet error layout.
        if (helper.isOnline()) {
            ListResultCallback listener = new ListResultCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only while nothing has loaded yet.
                    if (items.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onResult(String result, String auth, String message, ArrayList itemsLoad) {
                    if (getActivity() != null) { // Fragment may have been detached meanwhile

                        // Result "1" means success. An auth value of "-1" shows an alert and
                        // leaves items and page unchanged.
                        if (result.equals("1")) {
                            if (!auth.equals("-1")) {
                                if (itemsLoad.size() == 0) { // No more content available
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    // The no-data layout appears only if items is empty; otherwise
                                    // the loaded grid stays visible.
                                    updateEmptyView();
                                } else {
                                    // The page counter moves only here, so empty or failed
                                    // responses repeat the same page.
                                    page++;
                                    items.addAll(itemsLoad);
                                    setupAdapter();
                                }
                            } else {
                                helper.showAlert(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // reachedEnd keeps its value here, so a later scroll can request the
                            // same page again.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        // Runs after every branch above, so the next scroll may fetch.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            };
            // The search text travels in AppConfig.searchQuery. Category requests differ from
            // artist requests by the "category" argument.
            task = new CategoryListTask(listener, helper.buildRequest(
                    "https://musicapp.example/online_mp3_app/api/v1/search_single",
                    page, "", "", AppConfig.searchQuery, "category",
                    "", "", "", "", "", "", "", "", "", "", "", null
            ));
            // The executed URL ends in "?page=" plus the current page, for example "?page=3". The
            // request object built above carries the same page, the query and the "category" type.
            task.execute(new String[]{
                    "https://musicapp.example/online_mp3_app/api/v1/search_single"
                            .concat("?page=")
                            .concat(String.valueOf(page))
            });
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // Clearing loading lets a later scroll try again once the device is online.
            loading = false;
        }
    }

    /**
     * The first result of a new search builds a fresh adapter because the query listener resets
     * adapterCreated; scroll-loaded pages only notify.
     */
    private void setupAdapter() {
        if (!adapterCreated) {
            adapter = new CategoryAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The layout is chosen by comparing errorMessage with three string resources. The previous
     * error view is removed first so that repeated calls do not stack.
     */
    public void updateEmptyView() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView text = v.findViewById(R.id.tv_empty_msg);
            text.setText(errorMessage);

            // Requests the current page again; reachedEnd is left as it is.
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //===== Try Again
                    fetchCategories();
                }
            });
            v.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent go = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(go);
                }
            });
            v.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent go = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(go);
                }
            });

            emptyLayout.addView(v);
        }
    }

    //======================================
    // Search on Toolbar
    //======================================
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mInflater) {
        // Removes earlier menu items so that only the search action remains.
        menu.clear();
        mInflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search box collapses back into an icon and is shown only when the toolbar has room.
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Attached to the toolbar's SearchView in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (helper.isOnline()) {
                page = 1;
                adapterCreated = false;
                reachedEnd = false;
                // New search: start again from the first page
                AppConfig.searchQuery = query.replace(" ", "%20");
                // Empties the grid at once so old results disappear before the new page arrives.
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // the answer still due for the old query is dropped
                if (task != null) {
                    task.cancel(true);
                }
                fetchCategories();
            } else {
                // Offline submit shows a toast and keeps the current results and paging state.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // True marks the submit as handled here.
            return true;
        }
        @Override
        public boolean onQueryTextChange(String s) {
            // Typing does not search; only submitting a query does.
            return false;
        }
    };
}
