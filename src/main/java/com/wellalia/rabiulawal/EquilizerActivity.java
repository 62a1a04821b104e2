/*
 * Shows an equalizer for the audio session of the player held by PlayerService, built as an
 * EqualizerFragment with a green accent and placed in eqFrame; the up arrow goes back through
 * onBackPressed.
 */
package com.wellalia.rabiulawal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bullhead.equalizer.EqualizerFragment;

public class EquilizerActivity extends AppCompatActivity {


    private void setupView() {

    }

    private void releaseEqualizer() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equilizer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupView();

        // Reads the session from PlayerService's static player, so a player must exist when this
        // screen opens; the fragment's settings act on that session.
        int sessionId = PlayerService.getPlayer().getAudioSessionId();

        EqualizerFragment equalizerFragment = EqualizerFragment.newBuilder()
                .setAccentColor(Color.parseColor("#4caf50"))
                .setAudioSessionId(sessionId)
                .build();

        // replace leaves at most one equalizer fragment in eqFrame.
        getSupportFragmentManager().beginTransaction().replace(R.id.eqFrame, equalizerFragment).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        releaseEqualizer();
        super.onStop();
    }

}
