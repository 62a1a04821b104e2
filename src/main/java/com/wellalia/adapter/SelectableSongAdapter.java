/*
 * Shows tracks as rows with title, artist, thumbnail and checkbox, and records which ones are
 * chosen. Selection is kept as track ids in selectedSongKeys with a running count beside it. Both
 * change on clicks on a row or its checkbox, and through selectAll. After each click the
 * PlaybackListener gets onItemSelected(0), and callers read the result through getSelectedCount
 * and getSelectedSongs.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * An adapter for a list of songs that can be selected with checkboxes.
 */

public class SelectableSongAdapter extends RecyclerView.Adapter {


    /**
     * Each element is cast to TrackItem, so the list must hold only TrackItem objects.
     */
    ArrayList songs;
    /**
     * Ids of chosen tracks; row state and getSelectedSongs both match against these ids, not
     * positions.
     */
    ArrayList selectedSongKeys = new ArrayList<>();
    /**
     * Kept in step by hand with selectedSongKeys: each add or remove there goes with a change
     * here.
     */
    int selectedCount = 0;
    PlaybackListener selectionListener;


    public SelectableSongAdapter(Context context, ArrayList songs, PlaybackListener selectionListener) {
        this.songs = songs;
        this.selectionListener = selectionListener;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Result follows the order of the key list, since the outer loop walks the keys; a key with no
     * matching track adds nothing, and tracks sharing an id are all added.
     */
    public ArrayList getSelectedSongs() {
        ArrayList selectedSongs = new ArrayList<>();
        for (int i = 0; i < selectedSongKeys.size(); i++) {
            for (int j = 0; j < songs.size(); j++) {
                if (((String) selectedSongKeys.get(i)).equals(((TrackItem) songs.get(j)).getId())) {
                    selectedSongs.add(songs.get(j));
                }
            }
        }
        return selectedSongs;
    }


    public void bindSongView(final SongViewHolder holder, int position) {
        holder.titleView.setText(((TrackItem) songs.get(position)).getTitle());
        Picasso.get().load(Uri.parse(((TrackItem) songs.get(position)).getImage())).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.thumbnailView);
        holder.artistView.setText(((TrackItem) songs.get(position)).getArtist());
        // The tick comes from the id list, not the recycled view, so a reused holder does not keep
        // another row's state.
        holder.checkBox.setChecked(selectedSongKeys.contains(((TrackItem) songs.get(holder.getAbsoluteAdapterPosition())).getId()));

        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggle: a stored id is removed and the count lowered, otherwise it is added and
                // the count raised.
                if (selectedSongKeys.contains(((TrackItem) songs.get(holder.getAbsoluteAdapterPosition())).getId())) {

                    selectedCount--;
                    // The argument is a String, so remove(Object) drops the first matching id
                    // instead of removing by index.
                    selectedSongKeys.remove(((TrackItem) songs.get(holder.getAbsoluteAdapterPosition())).getId());

                } else {
                    selectedCount++;
                    selectedSongKeys.add(((TrackItem) songs.get(holder.getAbsoluteAdapterPosition())).getId());
                }

                // A row click leaves the checkbox untouched, so the row is rebound to redraw its
                // tick from the id list.
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
                selectionListener.onItemSelected(0);

            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedSongKeys.contains(((TrackItem) songs.get(holder.getAbsoluteAdapterPosition())).getId())) {

                    selectedCount--;
                    selectedSongKeys.remove(((TrackItem) songs.get(holder.getAbsoluteAdapterPosition())).getId());

                } else {
                    selectedCount++;
                    selectedSongKeys.add(((TrackItem) songs.get(holder.getAbsoluteAdapterPosition())).getId());
                }

                // The CheckBox has already flipped its own state on the click, so no rebind
                // follows.
                selectionListener.onItemSelected(0);
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflate this layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selectable_songs, parent, false);

        // return a new view holder instance
        return new SongViewHolder(view);
    }

    /**
     * With true, the count becomes the list size; five tracks give five stored ids and a count of
     * 5.
     */
    public void selectAll(Boolean isChecked) {
        if (isChecked) {
            this.selectedCount = songs.size();
            // start from an empty selection so no key is stored twice
            selectedSongKeys.clear();
            for (int i = 0; i < songs.size(); i++) {
                selectedSongKeys.add(((TrackItem) songs.get(i)).getId());
            }
        } else {
            selectedSongKeys.clear();
            selectedCount = 0;
        }

        // All rows are rebound so every checkbox matches the new id list.
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift with rows when the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        bindSongView((SongViewHolder) holder, position);
    }

    /**
     * Holds one row's views, looked up once from the inflated layout.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, artistView;
        CheckBox checkBox;
        RelativeLayout selectLayout;
        ImageView thumbnailView;

        SongViewHolder(View itemView) {
            super(itemView);
            this.selectLayout = itemView.findViewById(R.id.ll_select);
            this.titleView = itemView.findViewById(R.id.tv_songlist_name);
            this.artistView =  itemView.findViewById(R.id.tv_songlist_cat);
            this.checkBox =  itemView.findViewById(R.id.cb_select);
            this.thumbnailView =  itemView.findViewById(R.id.iv_songlist);
        }
    }
}
