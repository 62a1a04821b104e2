/*
 * Loads the home screen's sections from the server and shows them in a list. Recently used ids
 * from PlaylistDatabase and the user id are sent with the request. The HomeSectionsTask reports
 * through a PairListListener. On success that listener builds a HomeScreenAdapter, and if the
 * shared play queue is empty it seeds the queue from the first section with songs and hands its
 * first track to the BaseActivity player. A single internet error layout, inflated once in
 * onCreateView, is toggled against the list by updateVisibility, using the current message.
 * Submitting a search hides the container's fragment and adds a SearchFragment with a back stack
 * entry.
 */
package com.wellalia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.HomeScreenAdapter;
import com.wellalia.asyncTask.HomeSectionsTask;
import com.wellalia.interfaces.PairListListener;
import com.wellalia.item.MediaCollection;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.BaseActivity;
import com.wellalia.rabiulawal.DownloadActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.PrefsStore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Its MessageListener does nothing. Here it is used only for the online check, request
     * building and the invalid-user dialog.
     */
    com.wellalia.utils.SongActions apiClient;
    com.wellalia.adapter.HomeScreenAdapter sectionsAdapter;
    /**
     * Accumulates every loaded section. Its size alone decides whether the list or the error view
     * is shown.
     */
    ArrayList sections;
    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    /**
     * Supplies the recent ids that are sent with the home request.
     */
    PlaylistDatabase libraryHelper;
    private String message;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the search item from being added more than once when several
        // fragments contribute to the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling. Nothing is
            // searched while typing.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query reaches the search screen through the shared AppConfig.searchQuery field,
            // not through arguments. Only spaces are encoded, so "a b" becomes "a%20b" and every
            // other character passes unchanged.
            AppConfig.searchQuery = s.replace(" ", "%20");

            Fragment fragment = new SearchFragment();
            FragmentManager fm = getParentFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The dashboard holding this tab is hidden rather than replaced, so the home tab keeps
            // its view and loaded list. Popping the "search" back stack entry shows it again.
            ft.hide(fm.findFragmentById(R.id.fragment));
            ft.add(R.id.fragment, fragment, getString(R.string.search));
            ft.addToBackStack(getString(R.string.search));
            ft.commit();
            // Returning true marks the submit as handled.
            return true;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);

        apiClient = new com.wellalia.utils.SongActions(getActivity(), new com.wellalia.interfaces.MessageListener() {
            @Override
            public void onMessage(int position, String type) {

            }
        });
        sections = new ArrayList<>();
        libraryHelper = new PlaylistDatabase(getActivity());

        recyclerView = rootView.findViewById(R.id.rv_home);
        LinearLayoutManager lmm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lmm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        progressBar = rootView.findViewById(R.id.pb_home);
        emptyView = rootView.findViewById(R.id.fl_empty);

        // The internet error layout is used for every error kind. Later failures change only its
        // message text, not the layout.
        LayoutInflater inflater2 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View internetErrorView = inflater2.inflate(R.layout.layout_err_internet, null);
        emptyView.addView(internetErrorView);

        // Retry repeats loadHome with the same request parameters.
        View btn_retry = internetErrorView.findViewById(R.id.btn_empty_try);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        // Lets the user open downloaded music when online content is unavailable.
        View btn_download = internetErrorView.findViewById(R.id.btn_empty_downloads);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DownloadActivity.class);
                startActivity(i);
            }
        });

        View btn_library = internetErrorView.findViewById(R.id.btn_empty_music_lib);
        btn_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(i);
            }
        });

        // The request starts only after all views and listeners exist, because its callbacks
        // change their visibility.
        loadHome();

        return rootView;
    }

    private void retry() {
        loadHome();
    }

    private void loadHome() {
        PairListListener listener = new PairListListener() {
            @Override
            public void onStart() {
                // Both the list and the error view are hidden on every load, including retries,
                // while the spinner shows.
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String success, String message, ArrayList items) {
                // A result that arrives after detaching is dropped before getString or the
                // activity cast can run.
                if (getActivity() == null) return;

                // Status "1" fills the list. "-2" shows the invalid-user dialog with the message
                // sent by the server, since the parameter hides the field. Any other status
                // records the server error text.
                if (success.equals("1")) {
                    // Seed an empty play queue with the first non-empty section
                    if (AppConfig.playQueue.size() == 0 && items.size() > 0) {
                        // Picks the first section with songs. For sections holding 0, 3 and 5
                        // songs, the 3-song section fills the queue. The host must be a
                        // BaseActivity for the cast to work.
                        for (int i = 0; i < items.size(); i++) {
                            if (((MediaCollection) items.get(i)).getSongs().size() > 0) {
                                AppConfig.playQueue.addAll(((MediaCollection) items.get(i)).getSongs());
                                ((BaseActivity) getActivity()).setPlayerSong(
                                        (TrackItem) AppConfig.playQueue.get(0),
                                        "home"
                                );
                                break;
                            }
                        }
                    }
                    // sections feeds only updateVisibility. The adapter gets just this response's
                    // items.
                    sections.addAll(items);
                    // A new adapter replaces the old one on each success and shows only the latest
                    // response.
                    sectionsAdapter = new HomeScreenAdapter(getActivity(), items);
                    recyclerView.setAdapter(sectionsAdapter);
                    // On success the no-data text is stored. It appears only if sections is still
                    // empty, that is when the server returned no items.
                    setMessage(getString(R.string.err_no_data_found));
                } else if (success.equals("-2"))
                    apiClient.showInvalidUserDialog(message);
                else
                    setMessage(getString(R.string.err_server));

                // Reached on every status once the activity check passes. Without sections the
                // error view offers a retry.
                updateVisibility();
                progressBar.setVisibility(View.GONE);
            }
        };

        String url = "https://musicapp.example/online_mp3_app/api/v1/home";

        if (apiClient.isOnline()) {
            // Asks the database for recent ids with the limit "10" and sends them along with the
            // stored user id. All other positional fields are empty.
            HomeSectionsTask task = new HomeSectionsTask(listener, apiClient.buildRequest(
                    url,
                    0,
                    "",
                    libraryHelper.getRecentIds("10"),
                    "",
                    "",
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
            task.execute(url);
        } else {
            // Offline, the listener's onStart never runs. Visibility and the spinner are therefore
            // set here directly.
            message = getString(R.string.err_internet_not_conn);
            updateVisibility();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The list is shown only when at least one section has been loaded. Otherwise the error view
     * is shown with the last message.
     */
    private void updateVisibility() {
        if (sections.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(message);
        }
    }

    /**
     * Only stores the text. updateVisibility is what shows it.
     */
    private void setMessage(String error) {
        message = error;
    }

}
