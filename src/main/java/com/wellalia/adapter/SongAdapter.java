/*
 * Shows online songs in a RecyclerView and mixes in native ad rows at a fixed spacing. Every
 * position is mapped through adInterval, which returns zero until ads are supplied or enabled, so
 * getItemCount, getItemViewType, songIndex and the ad slot agree on where the ads sit. songs is
 * what gets drawn and allSongs is the caller's list. The filter searches allSongs and swaps songs,
 * while taps and playlist removals go back to allSongs.
 */
package com.wellalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

/**
 * Rows of online songs: title, artist, cover, and the equalizer on the song that is playing. Once
 * native ads are given (or enabled for a network that loads its own), an ad row follows every
 * AppConfig.nativeAdPosition songs. A tap reports the song's index in the caller's list. The options
 * sheet adds the song to one of the user's playlists, or in a "playlist" list removes it, and
 * shares it.
 */
public class SongAdapter extends RecyclerView.Adapter {

    /**
     * TYPE_AD is negative so it can never equal the song type; onBindViewHolder tells the two
     * apart by holder class, not by this value.
     */
    static final int TYPE_SONG = 0, TYPE_AD = -1;

    Context context;
    /** The songs shown: the caller's list, or the filter's result. */
    ArrayList songs;
    /**
     * The caller's own list, not a copy: a removal here changes the caller's list too, and tap
     * indexes are reported against it.
     */
    ArrayList allSongs;
    PlaybackListener listener;
    String listType;
    /**
     * Holds AdMob NativeAd objects and whatever addStartAppNativeAds receives; bindAd passes them
     * on untyped, and release destroys only the NativeAd ones.
     */
    ArrayList nativeAds = new ArrayList();
    boolean nativeAdsEnabled = false;
    SongActions songActions;
    PlaylistDatabase playlistStore;
    Filter filter;

    public SongAdapter(Context context, ArrayList songs, PlaybackListener listener, String listType) {
        this.context = context;
        this.songs = songs;
        this.allSongs = songs;
        this.listener = listener;
        this.listType = listType;
        songActions = new SongActions(context);
        playlistStore = new PlaylistDatabase(context);
    }

    public void addAdmobNativeAd(NativeAd nativeAd) {
        nativeAds.add(nativeAd);
        notifyDataSetChanged();
    }

    public void addStartAppNativeAds(ArrayList ads) {
        nativeAds.addAll(ads);
        notifyDataSetChanged();
    }

    /** For networks whose SDK loads its own ad into each ad row. */
    public void setNativeAdsEnabled(boolean enabled) {
        nativeAdsEnabled = enabled;
        notifyDataSetChanged();
    }

    /** Closes the playlist store and destroys the AdMob ads. */
    public void release() {
        playlistStore.close();
        for (Object ad : nativeAds) {
            if (ad instanceof NativeAd) {
                ((NativeAd) ad).destroy();
            }
        }
    }

    /**
     * Gives the number of songs between ads, with 0 meaning no ad rows; a zero nativeAdPosition
     * also turns the ads off.
     */
    private int adInterval() {
        return (nativeAdsEnabled || !nativeAds.isEmpty()) ? AppConfig.nativeAdPosition : 0;
    }

    @Override
    public int getItemCount() {
        int interval = adInterval();
        // One ad follows each full group of songs. With interval 3 and 10 songs this is 10 + 10 /
        // 3 = 13 rows, and the last row, 12, is a song.
        return songs.size() + (interval > 0 ? songs.size() / interval : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int interval = adInterval();
        // Each group takes interval + 1 rows with the ad last. With interval 3, positions 3, 7 and
        // 11 give position % 4 == 3 and are ads.
        return interval > 0 && position % (interval + 1) == interval ? TYPE_AD : TYPE_SONG;
    }

    /** The index in songs of the song row at position. */
    private int songIndex(int position) {
        int interval = adInterval();
        // Subtracts the ad rows before position. With interval 3, position 12 has 12 / 4 = 3 ads
        // before it, so it shows songs.get(9).
        return interval > 0 ? position - position / (interval + 1) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new NativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_ad, parent, false));
        }
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_song_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdViewHolder) {
            // The ad's group number: with interval 3, rows 3, 7 and 11 become slots 0, 1 and 2.
            bindAd((NativeAdViewHolder) holder, position / (adInterval() + 1));
        } else {
            bindSong((SongViewHolder) holder, (TrackItem) songs.get(songIndex(position)));
        }
    }

    private void bindAd(NativeAdViewHolder holder, int slot) {
        if (nativeAds.isEmpty()) {
            holder.bind(null);
            // The network's SDK fills the row once; a recycled row keeps its ad.
            if (holder.container.getChildCount() == 1) {
                songActions.createBannerAd(holder.container);
            }
        } else {
            // When there are fewer ads than slots they repeat in turn: with two ads, slot 2 shows
            // the first one again.
            holder.bind(nativeAds.get(slot % nativeAds.size()));
        }
    }

    private void bindSong(SongViewHolder holder, TrackItem song) {
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        Picasso.get().load(song.getImage()).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.cover);
        TrackItem playing = PlayerService.getCurrentSong();
        // Compares by id, so the equalizer still shows when the row holds a different TrackItem
        // object for the playing song. stopBars is needed because a recycled row may still be
        // animating.
        if (PlayerService.isPlaying() && playing != null && playing.getId().equals(song.getId())) {
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        } else {
            holder.equalizer.setVisibility(View.GONE);
            holder.equalizer.stopBars();
        }
        // Looks the song up in allSongs at tap time, so a row in a filtered list still reports its
        // place in the caller's full list.
        holder.itemView.setOnClickListener(view -> listener.onItemSelected(allSongs.indexOf(song)));
        holder.optionsButton.setOnClickListener(view -> showOptions(song));
    }

    private void showOptions(TrackItem song) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottomsheet_song_options, null);
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialogStyle);
        dialog.setContentView(view);
        dialog.show();
        // One option serves both actions: the text and the click both branch on listType.
        TextView playlistOption = dialog.findViewById(R.id.tv_option_add_playlist);
        if (listType.equals("playlist")) {
            playlistOption.setText(context.getString(R.string.remove));
        }
        playlistOption.setOnClickListener(v -> {
            dialog.dismiss();
            if (listType.equals("playlist")) {
                removeFromPlaylist(song);
            } else {
                songActions.showAddToPlaylistSheet(song, true);
            }
        });
        dialog.findViewById(R.id.tv_option_share).setOnClickListener(v -> {
            dialog.dismiss();
            songActions.shareSong(song, true);
        });
    }

    private void removeFromPlaylist(TrackItem song) {
        playlistStore.deletePlaylistSong(song.getId(), true);
        allSongs.remove(song);
        // When no filter is showing, songs and allSongs are the same list, and a second remove
        // would drop another equal entry.
        if (songs != allSongs) {
            songs.remove(song);
        }
        notifyDataSetChanged();
        Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
        listener.onComplete();
    }

    /**
     * Keeps the songs whose title contains the typed text, ignoring case; empty text shows the
     * caller's whole list again.
     */
    public Filter getFilter() {
        // Built once over allSongs, so each query searches the full list rather than the last
        // result; publish replaces songs, which the row mapping then reads.
        if (filter == null) {
            filter = new NameFilter(allSongs) {
                @Override
                String nameOf(Object song) {
                    return ((TrackItem) song).getTitle();
                }

                @Override
                void publish(ArrayList filtered) {
                    songs = filtered;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        TextView title, artist;
        ImageView cover, optionsButton;
        EqualizerView equalizer;

        SongViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_song_name);
            artist = view.findViewById(R.id.tv_song_artist);
            cover = view.findViewById(R.id.iv_song);
            optionsButton = view.findViewById(R.id.iv_song_option);
            equalizer = view.findViewById(R.id.equalizer_view_song);
        }
    }
}
