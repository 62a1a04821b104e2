/*
 * Lists the device's albums and opens an album's songs when one is tapped. Loading starts in
 * setUserVisibleHint once the view exists and loaded is still false: AlbumLoadTask shows the
 * progress bar, fills AppConfig.deviceAlbums from MediaStore off the main thread if the list is
 * empty, then builds the adapter and hides the progress bar. A tap goes first to
 * songPlayer.showInterstitialAd, and the MessageListener given to SongActions then starts
 * SongByOfflineActivity with the album's id and name. Search text filters the adapter, and
 * updateEmptyState swaps between the grid and a no-albums panel based on the shared list's size.
 */
package com.wellalia.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.AlbumsHomeAdapter;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByOfflineActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Two-column grid of the device's albums from MediaStore. The albums are kept in the static
 * AppConfig.deviceAlbums, so later instances reuse them without a new query.
 */
public class AlbumsFragment2 extends Fragment {


    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private String emptyMessage = "";
    private SearchView searchView;
    private RecyclerView albumList;
    private AlbumsHomeAdapter adapter;
    /**
     * Becomes true only in setupAdapter, once the adapter exists, and stops setUserVisibleHint
     * from starting another AlbumLoadTask in this instance.
     */
    private Boolean loaded = false;
    private SongActions songPlayer;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String str) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String str) {
            // No adapter exists before the first load finishes, and a collapsed search view
            // ignores queries; both cases still report the event as handled.
            if (adapter == null || searchView.isIconified()) {
                return true;
            }

            adapter.getFilter().filter(str);
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    /**
     * Called from AlbumLoadTask.loadInBackground off the main thread. It appends one SongItem per
     * row to the shared list without clearing it, so the caller only runs it while the list is
     * empty.
     */
    private void loadAlbums() {
        if (getActivity() != null) {
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String[] projection = {"_id","album", "artist", "album_art", "numsongs"};
            ContentResolver contentResolver = getActivity().getContentResolver();
            // With no selection, arguments or sort order, every album row is returned in the
            // provider's default order.
            Cursor query = contentResolver.query(uri, projection, null, null, null);
            try {
                if (query != null && query.moveToFirst()) {
                    do {
                        // The id is read as a long and kept as a decimal string, then parsed back
                        // for the art lookup: _id 42 becomes "42" in the SongItem and 42L for
                        // albumArtUri.
                        String album_id = String.valueOf(query.getLong(query.getColumnIndex("_id")));
                        String album = query.getString(query.getColumnIndex("album"));
                        String albumArtUri = songPlayer.albumArtUri(Long.parseLong(album_id)).toString();
                        String artist = query.getString(query.getColumnIndex("artist"));
                        AppConfig.deviceAlbums.add(new SongItem(album_id, album, albumArtUri, artist));

                    } while (query.moveToNext());
                }
            } finally {
                // The cursor is closed in finally, so it is released even if a column lookup or
                // the art lookup throws partway through.
                if (query != null) {
                    query.close();
                }
            }
        }
    }

    /**
     * Returns a new fragment with no arguments set.
     */
    public static AlbumsFragment2 newInstance(int i) {
        return new AlbumsFragment2();
    }


    private void setupAdapter() {
        // The adapter is built once per instance and reads the shared AppConfig.deviceAlbums list.
        // Later calls only refresh the empty state.
        if (adapter == null) {
            adapter = new AlbumsHomeAdapter(getActivity(), AppConfig.deviceAlbums, false);
            albumList.setAdapter(adapter);
            loaded = true;
            // hideLoadMore runs one second (1000 ms) after the adapter is attached, and any
            // exception it throws is logged.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.hideLoadMore();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 1000);
        }
        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The search view is only available after the menu is inflated; setHasOptionsMenu(true) in
        // onCreateView is what makes this callback run.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_albums, viewGroup, false);
        // SongActions calls this after the interstitial step that a tap starts. The position is
        // the one passed to showInterstitialAd, and it is read through the adapter, so with an
        // active filter it indexes the filtered items.
        songPlayer = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(final int position, final String message) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                // The type extra is the localized albums label, not a fixed key.
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_albums_found);
        progressBar = inflate.findViewById(R.id.pb_albums);
        emptyContainer = inflate.findViewById(R.id.fl_empty);
        albumList = inflate.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                songPlayer.showInterstitialAd(position, "");
            }
        }));
        setHasOptionsMenu(true);
        return inflate;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint is the only thing that starts loading. It needs the view (albumList) to exist,
        // so a hint that arrives before onCreateView loads nothing until the fragment is next
        // shown.
        if (isVisibleToUser && albumList != null && !loaded) {
            new AlbumLoadTask().execute(new String[0]);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The choice depends on the size of the shared AppConfig.deviceAlbums list, not the adapter's
     * filtered count. The empty panel is rebuilt on each call; removeAllViews keeps panels from
     * stacking. Only the downloads button stays active, and the retry and music-library buttons
     * are hidden.
     */
    public void updateEmptyState() {
        if (AppConfig.deviceAlbums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            View inflate = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            ((TextView) inflate.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            inflate.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            inflate.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            inflate.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(inflate);
        }
    }

    /**
     * onPreExecute hides both views and shows the progress bar on the main thread. doInBackground
     * delegates to loadInBackground, and onPostExecute delegates to finishLoading. The String
     * result is always null.
     */
    class AlbumLoadTask extends AsyncTask<String, Integer, String> {
        AlbumLoadTask() {
        }

        public String loadInBackground(String... strArr) {
            // Because the list is static, the MediaStore query runs only while it is empty; later
            // instances go straight to setupAdapter with the albums already loaded.
            if (AppConfig.deviceAlbums.size() == 0) {
               loadAlbums();
            }

            return null;
        }

        public void finishLoading(String str) {
            // If the fragment has lost its activity by the time loading ends, the adapter and
            // progress bar are left untouched.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strArr) {
            return loadInBackground(strArr);
        }

        @Override
        protected void onPostExecute(String str) {
            finishLoading(str);
        }

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

}
