/*
 * Searches albums online and shows them in a two-column grid, one page at a time. fetchAlbums
 * starts an AlbumListTask for the current page and AppConfig.searchQuery. Its listener appends
 * each non-empty page and advances page; on the first page of a search it builds the adapter, and
 * on scroll-driven loads it only notifies the existing one. allLoaded and loading gate the
 * endless-scroll requests. Submitting a query resets the paging state and starts again from page
 * 1. When the list is empty, updateEmptyView shows an error layout chosen by emptyMessage.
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
import android.view.View.OnClickListener;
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

import com.wellalia.adapter.AlbumsHomeAdapter;
import com.wellalia.asyncTask.AlbumListTask;
import com.wellalia.interfaces.ListResultListener;
import com.wellalia.interfaces.MessageListener;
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

public class AlbumFragment extends Fragment {
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private String emptyMessage;
    /**
     * Set to TRUE once a page comes back empty; after that, scrolling requests no more pages until
     * a new search resets it.
     */
    private Boolean allLoaded;
    /**
     * Raw list of everything fetched so far for the current query; each successful page is
     * appended to it.
     */
    private ArrayList albums;
    private AlbumsHomeAdapter albumAdapter;
    /**
     * TRUE means the next result updates the existing adapter instead of building a new one; the
     * endless scroll sets it and a submitted search clears it.
     */
    private Boolean refreshing;
    /**
     * TRUE while a scroll-triggered page request is running, so onLoadMore does not start a second
     * one.
     */
    private Boolean loading;
    /**
     * Next page number to request, starting at 1 and advanced only when a page returns data.
     */
    private int page;
    private CircularProgressBar progressBar;
    private AlbumListTask albumTask;
    private SongActions helper;
    SearchView.OnQueryTextListener queryListener;

    /**
     * Starts with page 1 and all three flags FALSE, so the first fetch builds a fresh adapter.
     */
    public AlbumFragment() {
        allLoaded = Boolean.FALSE;
        page = 1;
        refreshing = Boolean.FALSE;
        loading = Boolean.FALSE;
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // When offline, the query is not stored and the list is left as it is; only a
                // toast is shown.
                if (helper.isOnline()) {
                    page = 1;
                    refreshing = Boolean.FALSE;
                    allLoaded = Boolean.FALSE;
                    // Only spaces are encoded, so "old songs" is stored as "old%20songs".
                    AppConfig.searchQuery = query.replace(" ", "%20");
                    albums.clear();
                    if (albumAdapter != null) {
                        albumAdapter.notifyDataSetChanged();
                    }
                    // the answer still due for the old query is dropped
                    if (albumTask != null) {
                        albumTask.cancel(true);
                    }
                    // With page already reset to 1, this requests the first page of the new query.
                    AlbumFragment.this.reloadAlbums();
                } else {
                    Toast.makeText(AlbumFragment.this.getActivity(), AlbumFragment.this.getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
                // Returns true in both branches, so the SearchView treats the submit as handled
                // either way.
                return true;
            }
        };
    }

    private void refreshAlbumList() {
        showAlbums();
    }

    private void reloadAlbums() {
        fetchAlbums();
    }

    /**
     * The page value is read while building the request, and the execute URL carries it as well,
     * so page 3 produces "?page=3".
     */
    private void fetchAlbums() {
        if (helper.isOnline()) {
            albumTask = new AlbumListTask(new ListResultListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only when nothing is shown yet, so later pages
                    // load without hiding the existing items.
                    if (albums.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String errorCode, String errorMessage, ArrayList data) {
                    // Skips all work once the fragment has no activity; in that case the progress
                    // bar and loading are also left unchanged.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // An error code of "-1" shows an alert with the server's message and
                            // leaves the list and page unchanged.
                            if (errorCode.equals("-1")) {
                                helper.showAlert(getString(R.string.error_unauth_access), errorMessage);
                            } else if (data.size() == 0) {
                                allLoaded = Boolean.TRUE;
                                emptyMessage = getString(R.string.err_no_albums_found);
                                // albumAdapter can still be null here when the first page of a new
                                // view comes back empty, and the catch absorbs that.
                                try {
                                    albumAdapter.hideLoadMore();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateEmptyView();
                            } else {
                                // For example, after page 1 returns items, page becomes 2 and the
                                // next scroll requests page 2.
                                page++;
                                albums.addAll(data);
                                refreshAlbumList();
                            }
                        } else {
                            // Any status other than "1" counts as a server error; the error layout
                            // only appears if the list is still empty.
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = Boolean.FALSE;
                    }
                }
            }, helper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/search_single", page, "", "", AppConfig.searchQuery, "album", "", "", "", "", "", "", "", "", "", new PrefsStore(getActivity()).getUid(), "", null));
            albumTask.execute(new String[]{"https://musicapp.example/online_mp3_app/api/v1/search_single".concat("?page=").concat(String.valueOf(page))});

        } else {
            // Offline: loading is cleared so a later scroll or retry can try again.
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = Boolean.FALSE;
        }
    }

    /**
     * A new adapter is built on the first page of each search, when refreshing is FALSE;
     * scroll-driven pages only call notifyDataSetChanged on the existing one.
     */
    private void showAlbums() {
        if (!refreshing) {
            albumAdapter = new AlbumsHomeAdapter(getActivity(), albums, Boolean.TRUE);
            recyclerView.setAdapter(albumAdapter);
            updateEmptyView();
            return;
        }
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // The listener opens SongByCatActivity for the album at the given adapter position,
        // passing its id and name.
        helper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String rating) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));
        albums = new ArrayList();
        // a new view lists again from the first page
        page = 1;
        // loading keeps whatever value it had before.
        allLoaded = refreshing = Boolean.FALSE;
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose view type is -2, or that the adapter marks as full span, take both
                // columns; every other item takes one.
                return (albumAdapter.getItemViewType(position) == -2 || albumAdapter.isFullSpan(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!allLoaded && !loading) {
                    loading = Boolean.TRUE;
                    // A zero delay defers the fetch to a later pass of the current thread's
                    // message queue instead of running it inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Setting refreshing first makes the result append to the existing
                            // adapter.
                            refreshing = Boolean.TRUE;
                            reloadAlbums();
                        }
                    }, 0);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps only pass the position to helper.showInterstitialAd.
                helper.showInterstitialAd(position, "");
            }
        }));
        // The first load requests page 1 with whatever AppConfig.searchQuery already holds.
        fetchAlbums();
        // This is required for onCreateOptionsMenu to be called, which attaches queryListener.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * A non-empty list simply hides the error area. Otherwise the error area is rebuilt from
     * scratch each time, so repeated calls never stack layouts.
     */
    public void updateEmptyView() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;
        // The layout is picked by comparing emptyMessage with the string resources; for example,
        // the offline message inflates layout_err_internet.
        if (emptyMessage.equals(getString(R.string.err_no_albums_found))) {
            rowView = inflater.inflate(R.layout.layout_err_nodata, null);
        } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
            rowView = inflater.inflate(R.layout.layout_err_internet, null);
        } else if (emptyMessage.equals(getString(R.string.err_server))) {
            rowView = inflater.inflate(R.layout.layout_err_server, null);
        }
        TextView textView = rowView.findViewById(R.id.tv_empty_msg);
        textView.setText(emptyMessage);
        rowView.findViewById(R.id.btn_empty_try).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reuses the current page and AppConfig.searchQuery.
                reloadAlbums();
            }
        });
        // Both extra buttons leave the online list: one opens DownloadActivity and the other opens
        // OfflineMusicActivity.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }
}
