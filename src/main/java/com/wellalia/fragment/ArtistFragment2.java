/*
 * Lists the artists found in the device's MediaStore in a three-column grid and filters them from
 * the search box. Nothing loads in onCreateView. setUserVisibleHint starts LoadArtistsTask once
 * the view exists and the fragment becomes visible. The task fills the static
 * AppConfig.deviceArtists off the main thread, but only when that list is empty; it then builds
 * the adapter once and sets loaded. Typed text is passed to the adapter's filter. Taps are handed
 * to helper.showInterstitialAd, and the MessageListener given to SongActions opens
 * SongByOfflineActivity for a position.
 */
package com.wellalia.fragment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.ArtistAdapter;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.item.AudioItem;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByOfflineActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistFragment2 extends Fragment {
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    /**
     * Starts empty and is set to the no-artists text in onCreateView; it is the only message this
     * screen shows.
     */
    private String emptyMessage = "";
    private ArtistAdapter artistAdapter;
    /**
     * Set to TRUE when the adapter is built, so that later visibility changes do not start another
     * load.
     */
    private Boolean loaded = Boolean.FALSE;
    private CircularProgressBar progressBar;
    private SongActions helper;
    /**
     * Assigned in onCreateOptionsMenu; queryListener reads it, so filtering depends on the menu
     * having been created.
     */
    private SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only when the adapter exists and searchView.isIconified() is false. Typing never
            // reloads from MediaStore.
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(query);
                artistAdapter.notifyDataSetChanged();
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting does nothing here; all filtering happens on text changes.
            return false;
        }
    };

    /**
     * sectionNumber is not stored, and the fragment is created without arguments.
     */
    public static ArtistFragment2 newInstance(int sectionNumber) {
        ArtistFragment2 fragment = new ArtistFragment2();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, container, false);

        helper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String rating) {
                // Opens the offline song list for the tapped artist. The "id" extra takes
                // getId() and the "name" extra takes getName().
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        // Only the no-data layout is used on this screen, so a single message is enough.
        emptyMessage = getString(R.string.err_no_artist_found);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_artist);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_artist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.showInterstitialAd(position, "");
            }
        }));
        // This is needed for onCreateOptionsMenu to run and connect searchView to queryListener.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * If the hint arrives before onCreateView, recyclerView is still null and nothing loads until
     * a later TRUE hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && recyclerView != null && !loaded) {
            new LoadArtistsTask().execute(new String[0]);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    class LoadArtistsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // AppConfig.deviceArtists is a shared static list. If it already holds entries, the
            // MediaStore query is skipped and those entries are shown.
            if (AppConfig.deviceArtists.size() == 0) {
                loadArtists();
            }
            // The return value is unused; the result travels through the static list.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // After the fragment is detached, the adapter is not built and the spinner is left as
            // it is.
            if (getActivity() != null) {
                showArtists();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter is built only on the first call; later calls only refresh the visibility of the
     * grid and the error area.
     */
    private void setupAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), AppConfig.deviceArtists);
            recyclerView.setAdapter(artistAdapter);
            loaded = Boolean.TRUE;
            // hideLoadMore runs one second later on the Handler's thread, and any exception is
            // only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArtistFragment2.this.artistAdapter.hideLoadMore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
        updateEmptyView();
    }

    public void updateEmptyView() {
        // Visibility depends on the full static list, not on how many items the current filter
        // shows.
        if (AppConfig.deviceArtists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.removeAllViews();
        // A single no-data layout is used with the retry and music-library buttons hidden, leaving
        // only the downloads button.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.layout_err_nodata, null);
        TextView textView = rowView.findViewById(R.id.tv_empty_msg);
        textView.setText(emptyMessage);
        rowView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        rowView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), DownloadActivity.class));
            }
        });
        rowView.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
        emptyView.addView(rowView);
    }

    private void loadArtists() {
        try {
            if (getActivity() != null) {
                Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                // Only the _id and artist columns are requested, with no selection or sort order.
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{"_id", "artist"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // Each row becomes an AudioItem with the numeric id as text (for
                                // example 42 becomes "42"), the artist name, and the literal
                                // string "null" in both remaining slots.
                                AppConfig.deviceArtists.add(new AudioItem(String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))), cursor.getString(cursor.getColumnIndex("artist")), "null", "null"));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // finally closes the cursor even if building an item throws.
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any error is only printed; rows added before it stay in AppConfig.deviceArtists.
            e.printStackTrace();
        }
    }

    private void showArtists() {
        setupAdapter();
    }
}
