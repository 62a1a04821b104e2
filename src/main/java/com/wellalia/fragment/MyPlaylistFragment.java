/*
 * Shows the user's saved playlists in a two-column grid and lets them add new ones from a bottom
 * sheet. onCreateView wires the views, then loadPlaylists fills myPlaylists from PlaylistDatabase
 * off the main thread and only afterwards builds the adapter over that same list. Every change to
 * the list, from the first load or from createPlaylist, ends in updateEmptyState, which switches
 * between the grid and a rebuilt empty view. Tapping a playlist goes through SongActions, and the
 * position that comes back opens SongByMyPlaylistActivity with the adapter's item.
 */
package com.wellalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByMyPlaylistActivity;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    RecyclerView rv_myplaylist;
    CircularProgressBar pb_myplaylist;
    MaterialCardView cv_create_playlist;
    FrameLayout fl_empty_main;

    PlaylistDatabase playlistDB;
    SongActions appHelper;
    /**
     * Shared by the background loader, the adapter and createPlaylist; the adapter is built over
     * this same list, so changes made here appear after a notify call.
     */
    ArrayList myPlaylists;
    /**
     * Stays null until the first load finishes; createPlaylist and the SongActions listener both
     * depend on it.
     */
    MyPlaylistAdapter playlistAdapter;

    public MyPlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistDB = new PlaylistDatabase(getActivity());

        // Any position that reaches this listener is looked up in playlistAdapter, so it can only
        // work once the adapter exists, as it does for taps routed through onItemSelected below.
        appHelper = new SongActions(getActivity(), new MessageListener() {
            @Override
            public void onMessage(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        // Created before loadPlaylists starts, because the background task appends into it.
        myPlaylists = new ArrayList<>();

        cv_create_playlist = (MaterialCardView) view.findViewById(R.id.cv_my_playlist);
        fl_empty_main = (FrameLayout) view.findViewById(R.id.fl_empty);
        pb_myplaylist = (CircularProgressBar) view.findViewById(R.id.pb_playlist);
        // Stays visible until updateEmptyState runs after the first load.
        pb_myplaylist.setVisibility(View.VISIBLE);

        rv_myplaylist = (RecyclerView) view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        rv_myplaylist.setLayoutManager(layoutManager);
        rv_myplaylist.setItemAnimator(new DefaultItemAnimator());
        rv_myplaylist.setNestedScrollingEnabled(false);

        cv_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistSheet();
            }
        });
        loadPlaylists();

        return view;
    }

    private void loadPlaylists() {
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so only onPostExecute touches views or creates the adapter.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                // Appends rather than replacing; the list is still empty here because onCreateView
                // has just created it, so one load gives no duplicates.
                myPlaylists.addAll(playlistDB.getPlaylists(true));
                return null;
            }

            @Override
            protected void onPostExecute(String aVoid) {
                super.onPostExecute(aVoid);
                // The screen may have been left while loading; the list then has no context.
                if (getActivity() == null) return;

                // The adapter gets the shared list, a PlaybackListener and a trailing true;
                // whenever it reports onComplete the empty-state check runs again, and a selected
                // position is handed to SongActions.
                playlistAdapter = new MyPlaylistAdapter(getActivity(), myPlaylists, new PlaybackListener() {
                    @Override
                    public void onComplete() {
                        updateEmptyState();
                    }

                    @Override
                    public void onItemSelected(int position) {
                        appHelper.showInterstitialAd(position, "");
                    }
                }, true);
                rv_myplaylist.setAdapter(playlistAdapter);
                updateEmptyState();
            }
        }.execute();
    }

    /**
     * Always hides the spinner first, so this also ends the loading state. With at least one
     * playlist the grid is shown; with zero, the empty container is cleared and a fresh copy of
     * the no-data layout is inflated into it, so repeated calls never stack empty views. In that
     * layout the retry button is hidden and the other two buttons open the downloads screen or the
     * offline music library.
     */
    private void updateEmptyState() {
        pb_myplaylist.setVisibility(View.GONE);
        if (myPlaylists.size() > 0) {
            fl_empty_main.setVisibility(View.GONE);
            rv_myplaylist.setVisibility(View.VISIBLE);
        } else {
            fl_empty_main.setVisibility(View.VISIBLE);
            rv_myplaylist.setVisibility(View.GONE);

            fl_empty_main.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv_msg = emptyView.findViewById(R.id.tv_empty_msg);
            tv_msg.setText(getString(R.string.err_no_playlist_found));
            View button = emptyView.findViewById(R.id.btn_empty_try);
            button.setVisibility(View.GONE);
            View download = emptyView.findViewById(R.id.btn_empty_downloads);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            View library = emptyView.findViewById(R.id.btn_empty_music_lib);
            library.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            fl_empty_main.addView(emptyView);
        }
    }

    /**
     * Opens a bottom sheet with a name field; Add goes to createPlaylist and Cancel only dismisses
     * the sheet.
     */
    public void showAddPlaylistSheet() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_add_playlist, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogStyle);
        dialog.setContentView(view);
        dialog.show();
        MaterialButton button_addPlaylist = dialog.findViewById(R.id.button_add_playlist);
        MaterialButton button_addPlaylist_cancel = dialog.findViewById(R.id.button_add_playlist_cancel);
        EditText et_playlistName = dialog.findViewById(R.id.et_add_playlist);

        button_addPlaylist.setOnClickListener(v -> createPlaylist(et_playlistName, dialog, v));
        button_addPlaylist_cancel.setOnClickListener(v -> dismissSheet(dialog, v));

        // The focus request and soft keyboard are posted to the main thread's message queue rather
        // than run directly, so they happen after this method returns and the dialog has been
        // shown.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                et_playlistName.requestFocus();
                imm.showSoftInput(et_playlistName, 0);
            }
        });
    }

    private void createPlaylist(EditText editText, BottomSheetDialog dialog, View view) {
        // Names that are empty or only whitespace are ignored and the sheet stays open, as it does
        // while the saved playlists are still loading into the list (no adapter yet). Other names
        // are stored without trimming.
        if (editText.getText().toString().trim().isEmpty() || playlistAdapter == null) {
            return;
        }

        // addPlaylist returns the full list after the insert, so the old contents are dropped
        // first; appending without clearing would repeat every existing playlist. Example: two
        // stored playlists plus a new one gives a returned list of three, and the list goes from 2
        // items to 3, not 5.
        myPlaylists.clear();
        myPlaylists.addAll(playlistDB.addPlaylist(editText.getText().toString(), true));
        Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
        playlistAdapter.notifyDataSetChanged();
        // Needed when this is the first playlist, as it swaps the empty view for the grid.
        updateEmptyState();
        dialog.dismiss();
    }

    private static void dismissSheet(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Closes both this fragment's database and the adapter's own handle. Either may still be
        // null if the view was never created or loading never finished.
        if (playlistDB != null) {
            playlistDB.close();
        }
        if (playlistAdapter != null) {
            playlistAdapter.closeDatabase();
        }
        super.onDestroy();
    }
}
