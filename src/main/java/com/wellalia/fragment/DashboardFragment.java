/*
 * Hosts the main screen: a bottom navigation bar swaps top-level screens into R.id.fragment_dash,
 * and a floating button opens a bottom sheet of library shortcuts. onCreateView assigns
 * fragmentManager before anything else uses it, then shows the home screen, then wires the bar and
 * the button. Tab picks go through openFragment, which replaces the current screen with no
 * back-stack entry unless the title is the search title. Sheet picks dismiss the sheet, then
 * either start OfflineMusicActivity or push a new screen onto R.id.fragment with a back-stack
 * entry and an Up arrow in the host's action bar.
 */
package com.wellalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.OfflineMusicActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.SongActions;

import java.util.Objects;

public class DashboardFragment extends Fragment {
    /**
     * Public field. Its item listener is set in onCreateView and sends every pick to
     * onNavItemSelected.
     */
    public BottomNavigationView bottomNav;
    /**
     * Tapping it opens the options sheet. It is assigned in onCreateView.
     */
    FloatingActionButton libraryFab;
    SongActions helper;

    /**
     * Target of the method reference on the library button. The clicked view is not used.
     */
    private void onLibraryFabClick(View view) {
        showOptionsSheet();
    }

    /**
     * Each tap builds a new dialog, with new listeners that are bound to that dialog.
     */
    private void showOptionsSheet() {

        // The parent is null because the dialog, not a view group, becomes the container once
        // setContentView runs.
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_main, null);
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(sheetView);
        // Clears the Material sheet container's own background, so the shape and colour of the
        // inflated layout are what show.
        dialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        dialog.show();
        // The views are found through the dialog after setContentView. The casts need these ids to
        // exist in layout_bottomsheet_main, or the listener calls below throw
        // NullPointerException.
        TextView artist = (TextView) dialog.findViewById(R.id.tv_option_artist);
        TextView albums = (TextView) dialog.findViewById(R.id.tv_option_albums);
        TextView playlist = (TextView) dialog.findViewById(R.id.tv_option_playlist);
        TextView categories = (TextView) dialog.findViewById(R.id.tv_option_cat);
        TextView musicLib = (TextView) dialog.findViewById(R.id.tv_option_music_lib);
        FloatingActionButton closeFab = (FloatingActionButton) dialog.findViewById(R.id.fab_options_close);
        // Each option gets the dialog so that it can dismiss the sheet before it navigates.
        artist.setOnClickListener(v -> openArtists(dialog, v));
        albums.setOnClickListener(v -> openAlbums(dialog, v));
        playlist.setOnClickListener(v -> openPlaylists(dialog, v));
        categories.setOnClickListener(v -> openCategories(dialog, v));
        musicLib.setOnClickListener(v -> openOfflineLibrary(dialog, v));
        closeFab.setOnClickListener(v -> closeSheet(dialog, v));
    }

    /**
     * Returns true for every id, so the bar always marks the tapped item as selected. An id that
     * matches no branch is still selected but opens nothing.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each pick builds a new fragment instance. When the title differs from the search string,
        // openFragment replaces the current screen and adds no back-stack entry, so Back does not
        // return to the previous tab.
        if (itemId == R.id.nav_bottom_home) {
            // Setup home fragment once
            openFragment(new HomeFragment(),getString(R.string.home));
        } else if (itemId == R.id.nav_bottom_profile) {
            ProfileFragment profile = new ProfileFragment();
            openFragment(profile,getString(R.string.profile));
        } else if (itemId == R.id.nav_bottom_setting) {
            openFragment(new SettingsFragment(),getString(R.string.settings));
        } else if (itemId == R.id.nav_bottom_latest) {
            openFragment(new LatestSongsFragment(),getString(R.string.latest));
        }
        return true;
    }


    /**
     * The sheet is dismissed first so that it is not left open over the screen when the user comes
     * back from OfflineMusicActivity.
     */
    private void openOfflineLibrary(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(requireActivity(), OfflineMusicActivity.class);
        startActivity(intent);
    }

    /**
     * Static because it needs only the dialog. The view parameter is there only to fit the
     * click-listener shape.
     */
    private static void closeSheet(BottomSheetDialog dialog, View view) {
            dialog.dismiss();
    }

    /**
     * All four sheet options follow one pattern: hide the screen on top of R.id.fragment, add the
     * new one, push one entry named after its title, then set the toolbar.
     */
    private void openArtists(BottomSheetDialog dialog, View v) {
       // The sheet closes before the transaction so it does not sit over the new screen.
       dialog.dismiss();
       ArtistFragment artistFragment = new ArtistFragment();
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hide current fragment to move to back stack.
        transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
        // Add result fragment
        transaction.add(R.id.fragment, artistFragment, getString(R.string.artist));
        // The back-stack name is the same string as the tag and the title. Popping this entry
        // removes the artist screen and shows the hidden one again.
        transaction.addToBackStack(getString(R.string.artist));
        // Apply the transaction
        transaction.commit();
        // The cast needs the host to be MainActivity, and requireNonNull throws if that activity
        // has no support action bar.
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.artist));
        // Turns on the Up arrow, because this screen can be popped off the back stack.
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Same steps as openArtists, using AlbumsFragment and the albums string for the tag, the entry
     * name and the title.
     */
    private void openAlbums(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        AlbumsFragment albumsFragment = new AlbumsFragment();
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hide current fragment to move to back stack.
        transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
        // Add result fragment
        transaction.add(R.id.fragment, albumsFragment, getString(R.string.albums));
        transaction.addToBackStack(getString(R.string.albums));
        // Apply the transaction
        transaction.commit();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.albums));
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Same steps, using PlaylistFragment and the playlist string.
     */
    private void openPlaylists(BottomSheetDialog dialog, View v) {

        dialog.dismiss();
        PlaylistFragment playlistFragment = new PlaylistFragment();
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hide current fragment to move to back stack.
        transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
        // Add result fragment
        transaction.add(R.id.fragment, playlistFragment, getString(R.string.playlist));
        transaction.addToBackStack(getString(R.string.playlist));
        // Apply the transaction
        transaction.commit();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.playlist));
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Same steps, using CategoriesFragment and the categories string.
     */
    private void openCategories(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        CategoriesFragment categoriesFragment = new CategoriesFragment();
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hide current fragment to move to back stack.
        transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
        // Add result fragment
        transaction.add(R.id.fragment, categoriesFragment, getString(R.string.categories));
        transaction.addToBackStack(getString(R.string.categories));
        // Apply the transaction
        transaction.commit();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.categories));
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    }
    /**
     * Needs fragmentManager, which is assigned only in onCreateView, so it must not be called
     * before then. It places screens in R.id.fragment_dash, not in the R.id.fragment container the
     * sheet options use.
     */
    public void openFragment(Fragment fragment,String title) {
        // Replace current fragment with given.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Search results stack on top. The current screen is hidden and kept, and the entry named
        // by the title lets Back restore it. Any other title replaces the screen outright and adds
        // no entry.
        if (title.equals(getString(R.string.search))) {
            // Hide current fragment to move to back stack.
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            // Add result fragment
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        // Apply the transaction
        transaction.commit();
        // Set toolbar title
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(title);

    }

    /**
     * This fragment's parent fragment manager. Every openFragment call goes through it.
     */
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu (true);

        // Setup fragment manager
        fragmentManager = getParentFragmentManager ();

        // Setup helper
        helper = new SongActions(getActivity());
        // Setup widgets
        bottomNav = rootView.findViewById (R.id.bottomNavigationView);
        libraryFab = rootView.findViewById (R.id.fab_home_library);
        // Setup home fragment once
        openFragment(new HomeFragment(),getString(R.string.home));

        // Wired after the home screen is placed. Picks from here on replace whatever openFragment
        // last put in R.id.fragment_dash.
        bottomNav.setOnItemSelectedListener(this::onNavItemSelected);

        libraryFab.setOnClickListener(this::onLibraryFabClick);

        // Return the fragment view
        return rootView;
    }
}
