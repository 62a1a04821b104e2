// Stand-in for the Equalizer library (com.bullhead.equalizer): EqualizerFragment, one SeekBar per band of an
// android.media.audiofx.Equalizer on the given audio session, in the accent colour; no presets or bass boost.
package com.bullhead.equalizer;

import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class EqualizerFragment extends Fragment {

    private static final String ARG_ACCENT_COLOR = "accent_color";
    private static final String ARG_AUDIO_SESSION_ID = "audio_session_id";

    private Equalizer equalizer;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ColorStateList accent = ColorStateList.valueOf(requireArguments().getInt(ARG_ACCENT_COLOR));
        equalizer = new Equalizer(0, requireArguments().getInt(ARG_AUDIO_SESSION_ID));
        equalizer.setEnabled(true);
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];

        LinearLayout bands = new LinearLayout(inflater.getContext());
        bands.setOrientation(LinearLayout.VERTICAL);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(inflater.getContext());
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            SeekBar seekBar = new SeekBar(inflater.getContext());
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setProgress(-minLevel); // a new Equalizer starts flat (0 mB on every band)
            seekBar.setProgressTintList(accent);
            seekBar.setThumbTintList(accent);
            final short thisBand = band;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(seekBar);
        }
        return bands;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        equalizer.release();
    }

    public static class Builder {

        private final Bundle args = new Bundle();

        public Builder setAccentColor(int color) {
            args.putInt(ARG_ACCENT_COLOR, color);
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            args.putInt(ARG_AUDIO_SESSION_ID, audioSessionId);
            return this;
        }

        public EqualizerFragment build() {
            EqualizerFragment fragment = new EqualizerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
