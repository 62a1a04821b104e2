/*
 * Shows a three-column grid of artists that match the search text, fetched one page at a time by
 * ArtistListTask from a remote search endpoint. onCreateView builds the views and requests the
 * first page. The endless scroll listener and the empty view's retry button call fetchArtists
 * again. A submitted query resets paging, cancels the pending task and fetches page 1. The fields
 * page, loading, reachedEnd and adapterCreated are shared by all these paths: loading keeps scroll
 * requests from overlapping, reachedEnd stops them, and adapterCreated decides whether
 * setupAdapter builds a new adapter or only refreshes it.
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

import com.wellalia.adapter.ArtistAdapter;
import com.wellalia.asyncTask.ArtistListTask;
import com.wellalia.interfaces.ListLoadCallback;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.item.AudioItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByCatActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EndlessScrollListener;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Item taps go through SongActions, whose message callback opens the chosen artist's song list.
 */
public class ArtistFragment3 extends Fragment {
    private SongActions helper;

    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;

    /**
     * Results from every loaded page are appended here. The same list is given to ArtistAdapter in
     * setupAdapter and is read by index in the message callback.
     */
    private ArrayList items;
    private ArtistAdapter adapter;
    /**
     * Text shown in the empty view. updateEmptyView also compares it with three string resources
     * to pick which error layout to inflate.
     */
    private String errorMessage;
    /**
     * Next page to request. It rises only after a successful non-empty page, so an empty or failed
     * response asks for the same page again. For example, after pages 1 and 2 have loaded it is 3.
     */
    private int page = 1;
    /**
     * Once true, scrolling no longer requests pages. A new search or a retry resets it.
     */
    private Boolean reachedEnd = false;
    /**
     * While false, the next non-empty result builds a fresh adapter. The scroll path sets it to
     * true so that later pages only notify the existing adapter.
     */
    private Boolean adapterCreated = false;
    /**
     * Set only by the scroll path and cleared when a result or the offline branch ends the
     * request, so repeated scroll events start at most one request.
     */
    private Boolean loading = false;
    /**
     * Latest request, kept so that submitting a new query can cancel it.
     */
    private AsyncTask task;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist, container, false);
        // Item clicks hand their position to helper.showInterstitialAd; the position this listener
        // receives is used to open that artist.
        helper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {
                // SongByCatActivity gets the artist type string plus the item's id and name.
                Intent go = new Intent(getActivity(), SongByCatActivity.class);
                go.putExtra("type", getString(R.string.artist));
                // position is used as an index into items, so it must be a position in the current
                // list.
                go.putExtra("id", ((AudioItem)items.get(position)).getId());
                go.putExtra("name", ((AudioItem)items.get(position)).getName());
                startActivity(go);
            }
        });
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        final ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.search_artist));

        items = new ArrayList<>();
        // a new view lists again from the first page
        page = 1;
        // The chained assignment sets both flags to false.
        reachedEnd = adapterCreated = false;

        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_artist);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_artist);
        // Three cells per row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows whose view type is -2, or that the adapter marks as full span, take all
                // three spans and fill a row on their own; every other item takes one cell.
                if (adapter.getItemViewType(position) == -2
                        || adapter.isFullSpan(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int total_count) {
                if (!reachedEnd) {
                    if (!loading) {
                        loading = true;
                        // With a zero delay the fetch is queued on this thread's message loop, so
                        // it runs after the scroll callback has returned instead of inside it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scroll-loaded pages must refresh the current adapter rather than
                                // replace it, which would drop the grid's scroll position.
                                adapterCreated = true;
                                fetchArtists();
                            }
                        }, 0);
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        helper.showInterstitialAd(position, "");
                    }
                })
        );

        // Requests page 1 for whatever AppConfig.searchQuery currently holds as soon as the view
        // exists.
        fetchArtists();

        // Without this, onCreateOptionsMenu is not called and no search box appears.
        setHasOptionsMenu(true);
        return rootView;
    }
    private void fetchArtists() {
        if (helper.isOnline()) {
            String url = "https://musicapp.example/online_mp3_app/api/v1/search_single";
            // Adds the page to the URL; with page 2 the URL ends in "?page=2". The same page
            // number also goes into buildRequest below.
            url = url.concat("?page=")
                    .concat(String.valueOf(page));

            ListLoadCallback listener = new ListLoadCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only for the first load; later pages keep the
                    // grid on screen.
                    if (items.size() == 0) {
                        items.clear();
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
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    // The adapter is still null if no page has loaded yet, so this
                                    // call can throw. The catch lets the empty view still update.
                                    try {
                                        adapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With earlier pages loaded this only keeps the grid visible;
                                    // the error layout appears only when items is empty.
                                    updateEmptyView();
                                } else {
                                    page++;
                                    items.addAll(itemsLoad);
                                    // Creates the adapter on the first non-empty result, otherwise
                                    // refreshes it.
                                    setupAdapter();
                                }
                            } else {
                                helper.showAlert(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // A failed response ends paging as well, until a new search or a retry.
                            reachedEnd = true;
                            try {
                                adapter.hideLoadMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        // Runs after every branch above, so the scroll path can request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            };

            // The search text travels in AppConfig.searchQuery, not in the URL.
            task = new ArtistListTask(listener, helper.buildRequest(
                    "https://musicapp.example/online_mp3_app/api/v1/search_single",
                    page,
                    "",
                    "",
                    AppConfig.searchQuery,
                    "artist",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    new PrefsStore(getActivity()).getUid(),
                    "",
                    null
            ));
            // The page URL is the task's only execute argument; the request object built above
            // carries the query, the "artist" type and the user id.
            task.execute(new String[]{url});
        } else {
            // Offline: no request is made. Clearing loading lets a later scroll try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }
    /**
     * After a new search, adapterCreated is false again, so the first result of that search swaps
     * in a new adapter over the same items list.
     */
    private void setupAdapter() {
        if (!adapterCreated) {
            adapter = new ArtistAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * The old error view is removed first so that repeated calls do not stack layouts. Each error
     * layout must contain tv_empty_msg and the three buttons wired below.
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
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView text = v.findViewById(R.id.tv_empty_msg);
            text.setText(errorMessage);

            // Retrying clears reachedEnd so scrolling can page again. page is unchanged, so the
            // page that failed is requested again.
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //===== Try Again
                    reachedEnd = false;
                    fetchArtists();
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mInflater) {
        // Drops menu items added before this fragment, leaving only the search action.
        menu.clear();
        mInflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search box collapses back into an icon and shows only when the toolbar has room.
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();

        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Wired to the toolbar's SearchView in onCreateOptionsMenu.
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
                // Empties the grid at once so old results do not show while the new page loads.
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // the answer still due for the old query is dropped
                if (task != null) {
                    task.cancel(true);
                }
                fetchArtists();
            } else {
                // Offline: only a toast. The current query, items and paging state are kept.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled by this listener.
            return true;
        }
        @Override
        public boolean onQueryTextChange(String s) {
            // Typing alone fetches nothing; only submitting a query starts a search.
            return false;
        }
    };
}
