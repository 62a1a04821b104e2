/*
 * Runs a single-page online search whose query lives in the static AppConfig.searchQuery.
 * loadSearchResults starts a HomeContentTask. Its listener clears items and shows the spinner on
 * start, and on a result either adds the data and rebuilds the adapter or records a server error.
 * The first search runs as soon as the view is created. Later searches come from submitting the
 * SearchView or pressing retry, and both go through retrySearch.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.SearchResultsAdapter;
import com.wellalia.asyncTask.HomeContentTask;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.NamedListListener;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Online search screen. Each result set replaces the list in items and is shown through a freshly
 * built SearchResultsAdapter. When there are no results, updateView picks one of three error layouts based
 * on errorMessage.
 */
public class SearchFragment extends Fragment {

    /**
     * Assigned in onCreateOptionsMenu; it is only used there, to attach queryListener.
     */
    private SearchView searchView;

    RecyclerView recyclerView;
    SearchResultsAdapter adapter;
    ArrayList items;
    private FrameLayout emptyView;
    private RelativeLayout searchContainer;
    private CircularProgressBar progressBar;
    SongActions netUtils;
    /**
     * Holds the text of one of three string resources; updateView compares it with each of them to
     * pick a layout.
     */
    private String errorMessage;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves text changes to the SearchView's default handling; no search
            // happens while typing.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submit starts a new search. Only spaces are encoded, so "sufi songs" becomes
            // "sufi%20songs"; every other character goes into AppConfig.searchQuery as typed.
            if (netUtils.isOnline()) {
                AppConfig.searchQuery = query.replace(" ", "%20");
                // The old results are cleared before the request; onStart clears them again once
                // the task begins.
                items.clear();
                retrySearch();
            } else {
                // When offline, the stored query and the current results stay as they are.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    private void refreshList() {
        setupAdapter();
    }

    /**
     * Each call builds a new adapter over items, then updates the views.
     */
    private void setupAdapter() {
        adapter = new SearchResultsAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        updateView();
    }

    private void retrySearch() {
        loadSearchResults();
    }

    private void loadSearchResults() {
        if (netUtils.isOnline()) {
            NamedListListener resultListener = new NamedListListener() {
                @Override
                public void onStart() {
                    // Clearing here keeps a retry from adding new results after old ones.
                    items.clear();
                    emptyView.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String status, ArrayList data) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            errorMessage = getString(R.string.err_no_data_found);
                            items.addAll(data);
                            refreshList();
                        } else {
                            // Any other status leaves items empty, so updateView shows the server
                            // error layout.
                            errorMessage = getString(R.string.err_server);
                            updateView();
                        }
                    }
                    // This runs even when the fragment has no activity.
                    progressBar.setVisibility(View.GONE);
                }
            };
            // The query comes from AppConfig.searchQuery and the user id from PrefsStore. The same
            // endpoint is also passed to execute.
            HomeContentTask searchTask = new HomeContentTask(resultListener, netUtils.buildRequest("https://musicapp.example/online_mp3_app/api/v1/search", 1, "", "", AppConfig.searchQuery, "", "", "","", "", "", "", "", "", "", new PrefsStore(getActivity()).getUid(),"", null));
            searchTask.execute(new String[]{"https://musicapp.example/online_mp3_app/api/v1/search"});
        } else {
            // Offline: no task is started and the internet error layout is shown straight away.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container, false);
        // The listener here is empty; this screen only uses the helper for isOnline and
        // buildRequest.
        netUtils = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String rating) {

            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
        items = new ArrayList();
        emptyView = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_search);
        recyclerView = view.findViewById(R.id.rv_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        searchContainer = view.findViewById(R.id.rl_search);
        // The first load runs immediately with whatever AppConfig.searchQuery holds. That field is
        // shared and static, and AlbumFragment's search also writes it.
        loadSearchResults();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * With results, only searchContainer is shown; emptyView was already hidden by onStart. With
     * no results, the error area is cleared and a single layout is added.
     */
    public void updateView() {
        if (items.size() > 0) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = null;
            // The layout follows errorMessage; for example, the server error text inflates
            // layout_err_server.
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                rowView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                rowView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                rowView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView textView = rowView.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);
            // Retry reruns the query currently stored in AppConfig.searchQuery.
            rowView.findViewById(R.id.btn_empty_try).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    retrySearch();
                }
            });
            // The other two buttons leave search for DownloadActivity or OfflineMusicActivity.
            rowView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), DownloadActivity.class));
                }
            });
            rowView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), OfflineMusicActivity.class));
                }
            });
            emptyView.addView(rowView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the search item from menu_search remains, and it
        // collapses to an icon when not in use.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


}
