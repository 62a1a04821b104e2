/*
 * Shows the playlists stored in the local PlaylistDatabase as a two-column grid, with a search box
 * that filters the adapter and a card that opens a bottom sheet for adding a playlist.
 * onCreateView opens the database, loads the rows into playlists and wires the adapter, whose
 * selection callback goes through SongActions and whose completion callback re-runs
 * updateEmptyState. The adapter holds the same playlists list, so every reload clears and refills
 * it in place and then calls notifyDataSetChanged instead of replacing the list. onResume and
 * setUserVisibleHint reload from the database, and onDestroy closes both the database and the
 * adapter's own database.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.wellalia.adapter.MyPlaylistAdapter;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByOFFPlaylistActivity;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

public class MyPlaylistFragment2 extends Fragment {

    /**
     * The first onResume only sets this flag, because onCreateView has just loaded the list; each
     * later onResume reloads from the database.
     */
    private Boolean resumed = false;

    private SongActions helper;
    /**
     * Opened in onCreateView and closed in onDestroy; it stays null until a view has been created.
     */
    private PlaylistDatabase playlistDb;

    /**
     * The adapter is built over this list object, so it must be changed in place (clear and
     * addAll) for the adapter to see new rows.
     */
    private ArrayList playlists;
    private MyPlaylistAdapter adapter;
    private RecyclerView playlistRecycler;
    private FrameLayout emptyContainer;

    private MaterialCardView playlistCard;

    private SearchView searchView;

    public MyPlaylistFragment2() {

    }

    public static MyPlaylistFragment2 newInstance(int position) {
        MyPlaylistFragment2 f = new MyPlaylistFragment2();
        return f;
    }


    /**
     * Toggles between the grid and a placeholder by the size of playlists. The placeholder is
     * inflated again on each empty call, with the retry and music-library buttons hidden, so only
     * the downloads button stays usable. getContext() is read here, so this needs the fragment to
     * be attached.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistRecycler.setVisibility(View.GONE);

            // Clearing first keeps a single placeholder in the container when this runs several
            // times in a row.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = null;
            view = layoutInflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);


                }
            });
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);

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
        // The field is kept because queryListener checks searchView.isIconified() on every text
        // change.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * onQueryTextChange passes its text to the adapter's filter only when an adapter exists and
     * searchView.isIconified() is false, and it always returns true. onQueryTextSubmit does
     * nothing and returns false.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering applies only while the search box is expanded, so text changes made while
            // it is collapsed leave the list as it is.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        // The database must exist before the list is loaded from it below.
        playlistDb = new PlaylistDatabase(getActivity());

        // The callback reads the adapter field when it fires, not when it is created, so it sees
        // the adapter assigned further down in this method.
        helper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // position is an adapter position, the same value onItemSelected hands to
                // showInterstitialAd.
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });


        playlists = new ArrayList();
        // Every reload in this class uses the same getPlaylists(false) call, so all loads show the
        // same set of rows.
        playlists.addAll(playlistDb.getPlaylists(false));

        playlistCard = (MaterialCardView) rootView.findViewById(R.id.cv_my_playlist);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        playlistRecycler = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);

        // Two columns; every item takes one span.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        // The recycler does not take part in nested scrolling with a scrolling parent.
        playlistRecycler.setNestedScrollingEnabled(false);


        // The cast requires the card's parent to be a RelativeLayout. The margins are in pixels
        // (right 20, bottom 50) and are set before the first layout pass, so they take effect
        // without a requestLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playlistCard.getLayoutParams();
        layoutParams.setMargins(0, 0, 20, 50);
        playlistCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        adapter = new MyPlaylistAdapter(getActivity(), playlists, new PlaybackListener() {
            @Override
            public void onItemSelected(int position) {
                helper.showInterstitialAd(position, "");
            }

            @Override
            public void onComplete() {
                updateEmptyState();
            }
        }, false);

        // The adapter is attached before updateEmptyState decides which of the grid or the
        // placeholder is visible.
        playlistRecycler.setAdapter(adapter);

        updateEmptyState();

        // Without this, onCreateOptionsMenu is not called for this fragment and no search box
        // appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        if (resumed && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistDb.getPlaylists(false));

            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            resumed = true;
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager can call this before the view exists. The adapter check also covers playlists
        // and playlistDb, which are assigned in the same onCreateView.
        if (isVisibleToUser && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistDb.getPlaylists(false));

            adapter.notifyDataSetChanged();
            updateEmptyState();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // playlistDb and adapter are null when the view was never created.
        if (playlistDb != null) {
            playlistDb.close();
        }

        if (adapter != null) {
            adapter.closeDatabase();
        }

        super.onDestroy();
    }

    /**
     * Builds and shows a bottom sheet for naming a new playlist. The sheet's own container is made
     * transparent, so the rounded drawable set on the inner layout is what is seen. The views are
     * looked up through the dialog once its content view is set.
     */
    public  void showAddPlaylistDialog() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final View dialogView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_add_playlist, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(dialogView);

        bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        bottomSheetDialog.show();

        ConstraintLayout actionLayout = bottomSheetDialog.findViewById(R.id.cl_add_playlist);
        MaterialButton addPlaylist = bottomSheetDialog.findViewById(R.id.button_add_playlist);
        MaterialButton addPlaylistCancel = bottomSheetDialog.findViewById(R.id.button_add_playlist_cancel);
        EditText addPlaylistName = bottomSheetDialog.findViewById(R.id.et_add_playlist);

        actionLayout.setBackground(helper.createRoundedDrawable(ContextCompat.getColor(getActivity(), R.color.bg_bottom_sheet), 30, 30, 0, 0));
        addPlaylist.setOnClickListener(view -> addPlaylist(addPlaylistName, bottomSheetDialog, view));
        addPlaylistCancel.setOnClickListener(view -> dismissSheet(bottomSheetDialog, view));

        //noinspection Convert2Lambda
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                addPlaylistName.requestFocus();
                inputMethodManager.showSoftInput(addPlaylistName, 0);
            }
        });
    }

    private static void dismissSheet(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * A name that is empty or only spaces does nothing and leaves the sheet open. The check trims,
     * but the stored name does not, so "  Rock " is saved with its spaces. addPlaylist returns the
     * full list, which replaces the contents of playlists before the grid and empty state are
     * refreshed.
     */
    private void addPlaylist(EditText editText, BottomSheetDialog bottomSheetDialog, View view) {
        if (!editText.getText().toString().trim().isEmpty()) {
            playlists.clear();
            playlists.addAll(playlistDb.addPlaylist(editText.getText().toString(), false));
            Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();

            adapter.notifyDataSetChanged();
            updateEmptyState();
            bottomSheetDialog.dismiss();
        }
    }
}
