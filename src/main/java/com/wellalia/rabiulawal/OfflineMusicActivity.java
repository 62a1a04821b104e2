/*
 * Shows a four-tab music library inside the base activity's content frame, with a pager of song,
 * playlist, artist and album fragments kept in step with a tab strip. onCreate inflates the layout
 * into that frame, hides the mini player, sets up the toolbar and builds the adapter. The pager is
 * linked to its adapter and tabs only once the audio permission check passes, either at once in
 * onCreate or later in onRequestPermissionsResult. Back presses first collapse an expanded sliding
 * panel and only then leave the screen.
 */
package com.wellalia.rabiulawal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wellalia.fragment.MyPlaylistFragment2;
import com.wellalia.fragment.SongsTabFragment;
import com.wellalia.utils.AppConfig;

public class OfflineMusicActivity extends BaseActivity {
    private SectionsPagerAdapter sectionsAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Links the pager and tabs both ways, so a swipe selects the matching tab and a tab tap turns
     * to its page; it relies on sectionsAdapter, viewPager and tabLayout being assigned in
     * onCreate first.
     */
    private void setupViewPager() {
        viewPager.setAdapter(sectionsAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public void onBackPressed() {
        // An expanded panel takes the back press for itself, so one press collapses it and a
        // second press leaves the activity.
        if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_offline_music, frameLayout);

        methods.setStatusBarPrimary(getWindow());
        methods.setRtlDirection(this.getWindow());

        //Hide the mini player
        miniPlayer.setVisibility(View.GONE);

        //Set the Toolbar as Action Bar
        Toolbar toolbar = findViewById(R.id.toolbar_offline);
        toolbar.setTitle(getString(R.string.music_library));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Instantiate the SectionsPagerAdapter with the fragment manager
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        // A limit of 5 is more than the three other pages, so all four fragments stay alive once
        // made instead of being rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = findViewById(R.id.tabs);

        // When this returns false the pager is left without an adapter until a granted result
        // arrives with the same request code.
        if(methods.requestAudioPermission(AppConfig.adTypeNative)) {
            setupViewPager();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it also collapses an expanded
        // panel first.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 give songs, playlists and artists; any other position, which with a
            // count of 4 can only be 3, gives albums; each fragment gets its own position.
            switch (position) {
                case 0: return SongsTabFragment.newInstance(position);
                case 1: return MyPlaylistFragment2.newInstance(position);
                case 2: return com.wellalia.fragment.ArtistFragment2.newInstance(position);
                default: return com.wellalia.fragment.AlbumsFragment2.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            // Raising this without a new case would give extra album pages from the default
            // branch.
            return 4;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermission = false;
        // Only the request made in onCreate is handled here; other codes go straight to super.
        if (requestCode == AppConfig.adTypeNative) {
            // Only the first result is checked, and an empty array, as from a cancelled dialog,
            // counts as refused and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
                setupViewPager();
            }

            if (!hasPermission) {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
