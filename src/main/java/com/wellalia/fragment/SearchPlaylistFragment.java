/*
 * Searches playlists on a server and shows the results in a paged two-column grid. Submitting a
 * query encodes it into AppConfig.searchQuery, resets the paging state, cancels any running task
 * and calls loadPage. loadPage runs a PlaylistTask whose onResult either appends a page through
 * refreshAdapter or records an errorMessage that updateEmptyState turns into one of three
 * placeholder layouts. EndlessScrollListener requests the next page once the previous task has
 * finished, and hides the loading row after endReached is set. The fields page, endReached,
 * adapterCreated and task are shared by the query listener, the scroll listener and the task
 * callback.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.PlaylistHomeAdapter;
import com.wellalia.asyncTask.PlaylistTask;
import com.wellalia.interfaces.ListResultHandler;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByServerPlaylistActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EndlessScrollListener;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchPlaylistFragment extends Fragment {
    /**
     * Each new adapter is built over this list object, so new searches clear it in place rather
     * than replacing it.
     */
    private ArrayList playlists;
    private PlaylistHomeAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;

    private SearchView searchView;
    private SongActions helper;

    /**
     * Holds one of three string resources; updateEmptyState compares it against those strings to
     * choose the placeholder layout.
     */
    private String errorMessage;

    private GridLayoutManager layoutManager;
    /**
     * page starts at 1 and advances only after a non-empty result. endReached becomes true on the
     * first empty page. While adapterCreated is false, the next result builds a fresh adapter;
     * while it is true, results are appended.
     */
    private int page = 1;
    private Boolean endReached = false;
    private Boolean adapterCreated = false;
    /**
     * The latest PlaylistTask, kept so a new search can cancel it and onLoadMore can check whether
     * it has finished.
     */
    private AsyncTask task;


    public SearchPlaylistFragment() {
    }


    /**
     * Submitting starts a new search and returns true; typing is ignored and returns false.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Offline, only a toast is shown; the query, page and current results stay as they
            // were.
            if (helper.isOnline()) {
                page = 1;
                endReached = false;
                // Resetting adapterCreated makes refreshAdapter build a new adapter for the first
                // page of the new query.
                adapterCreated = false;

                // Only spaces are encoded, e.g. "love songs" becomes "love%20songs". The value
                // sits in a static field that loadPage reads for every page of this search.
                AppConfig.searchQuery = query.replace(" ", "%20");

                // Emptying the list first also makes onStart of the next task show the spinner,
                // since it checks for a size of zero.
                playlists.clear();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // the answer still due for the old query is dropped
                if (task != null) {
                    task.cancel(true);
                }

                loadPage();
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true tells SearchView the submission was handled, so it takes no default
            // action of its own.
            return true;
        }
    };

    /**
     * Requests the current page for AppConfig.searchQuery. The page number goes both into the
     * request built by helper and into the URL, e.g. page 3 is fetched from the URL followed by
     * "?page=3". Offline, the internet error is recorded and shown as a placeholder instead.
     */
    private void loadPage() {
        if(helper.isOnline()){
            String url = "https://musicapp.example/online_mp3_app/api/v1/search_single";

            task = new PlaylistTask(new ListResultHandler() {
                @Override
                public void onStart() {
                    // The full-screen spinner is shown only for the first page of results; later
                    // pages start with rows already in the grid.
                    if (playlists.size() == 0){
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String code, String auth, String message, ArrayList list) {
                    // A result can arrive after the fragment has been detached; getString and the
                    // views would then be unusable, so the result is dropped.
                    if(getActivity() != null)
                    {
                        // "1" means success. Within that, auth "-1" shows an alert and leaves
                        // the list unchanged.
                        if(code.equals("1")) {
                            if(auth.equals("-1")){
                                helper.showAlert(getString(R.string.error_unauth_access), message);
                            }
                            else {
                                if(list.size() == 0){
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);

                                    // If the very first page is empty, no adapter exists yet. The
                                    // exception from hideLoadMore is caught so the placeholder is
                                    // still shown.
                                    try {
                                        adapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                                else {
                                    // page advances only on a non-empty result, e.g. page 1
                                    // returning ten playlists makes the next request ask for page
                                    // 2.
                                    page ++;
                                    playlists.addAll(list);
                                    refreshAdapter();
                                }
                            }
                        } else{
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // The spinner is hidden after every result handled while attached,
                        // including the auth alert and server errors.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, helper.buildRequest(url, page, "", "", AppConfig.searchQuery, "playlist","homeSecId", "","","","","","","","","","",null)).execute(url+"?page="+String.valueOf(page));
        }else{
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void refreshAdapter() {
        // Only the first page of a search builds a new adapter. Pages loaded by onLoadMore set
        // adapterCreated and are appended to the existing one.
        if (!adapterCreated) {
            adapter = new PlaylistHomeAdapter(getActivity(), playlists);
            recyclerView.setAdapter(adapter);
            // Reached only with at least one item, so this shows the grid and hides the
            // placeholder.
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when there are results; otherwise it rebuilds the placeholder for the current
     * errorMessage. The placeholder's retry button calls loadPage again, and its other two buttons
     * open the downloads and offline music screens. Public, so the host can call it too.
     */
    public void updateEmptyState() {
        if (playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if(errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))) {
                view = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView)view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry reuses the current page and AppConfig.searchQuery, so the same page is
            // requested again.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                }
            });

            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);


                }
            });

            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);


                }
            });

            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items already in this menu, so only the entries of menu_search are
        // shown while this fragment owns the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // show as action if room, collapsible into the search view
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        helper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search_playlist));

        playlists = new ArrayList();
        // a new view lists again from the first page
        page = 1;
        // Both flags are reset together, so the first result of this view builds a new adapter.
        endReached = adapterCreated = false;

        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads the adapter field at layout time, after a result has created
                // the adapter.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        // the loading row (view type -2) and full-span items take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.getItemViewType(position) == -2) ?
                        layoutManager.getSpanCount() : (adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1);
            }
        });
        // The span lookup is set before the manager is attached, so the first layout already uses
        // it.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler's own size does not depend on its contents, so adapter changes do not
        // trigger a full relayout of the recycler itself.
        recyclerView.setHasFixedSize(true);

        // A tap passes the touched adapter position to helper.showInterstitialAd, the same kind of
        // position the MessageListener above hands to adapter.getItem.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.showInterstitialAd(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // onLoadMore's arguments are not used; page tracks progress. The post moves the
                // load out of the scroll callback, where RecyclerView does not allow adapter
                // changes. A page still on its way is not asked for twice.
                if (!endReached && task.getStatus() != AsyncTask.Status.FINISHED) return;
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Setting this before loadPage makes refreshAdapter append to the
                            // existing adapter rather than build a new one.
                            adapterCreated = true;
                            loadPage();
                        }
                    }, 0);
                } else {
                    // Once no further pages exist, the adapter's loading row is removed.
                    adapter.hideLoadMore();
                }
            }
        });

        // The first load uses whatever AppConfig.searchQuery already holds.
        loadPage();

        // Without this, onCreateOptionsMenu is not called and no search box appears.
        setHasOptionsMenu(true);

        return rootView;
    }
}
