/*
 * Shows the user's saved playlists as cards and lets the user delete one through a bottom sheet.
 * The adapter holds two list references: allPlaylists is the caller's list, and playlists is what
 * is on screen. They are the same object until getFilter's NameFilter publishes a match list. A
 * delete writes to PlaylistDatabase first, then removes the item from the lists, redraws, and
 * calls the listener's onComplete. The database is opened in the constructor and closed only by
 * closeDatabase.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.PlaylistDatabase;

import java.util.ArrayList;

/**
 * Cards of the user's own playlists (isOnline picks the table of online or offline songs). A tap
 * reports the card's position; the options icon asks before deleting the playlist, and
 * onComplete reports the changed list.
 */
public class MyPlaylistAdapter extends RecyclerView.Adapter {

    /**
     * Must be an Activity, because the delete sheet casts it to get a layout inflater.
     */
    Context context;
    /** The playlists shown: the caller's list, or the filter's result. */
    ArrayList playlists;
    /**
     * The caller's full list, held by reference: the filter searches it and deletes remove from
     * it, so the caller's own list changes too.
     */
    ArrayList allPlaylists;
    /**
     * Receives the tapped card's position, and onComplete after a delete.
     */
    PlaybackListener listener;
    boolean isOnline;
    PlaylistDatabase playlistStore;
    Filter filter;

    /**
     * Both list fields start as the caller's list object, so deletes and the first filter act on
     * that object directly.
     */
    public MyPlaylistAdapter(Context context, ArrayList playlists, PlaybackListener listener, boolean isOnline) {
        this.context = context;
        this.playlists = playlists;
        this.allPlaylists = playlists;
        this.listener = listener;
        this.isOnline = isOnline;
        playlistStore = new PlaylistDatabase(context);
    }

    /**
     * Reads the shown list, so after filtering the position counts within the matches, not within
     * the caller's list.
     */
    public PlaylistItem getItem(int position) {
        return (PlaylistItem) playlists.get(position);
    }

    public void closeDatabase() {
        playlistStore.close();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Ids are positions, so an id moves to another playlist when one is deleted or the filter
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        PlaylistViewHolder holder = (PlaylistViewHolder) recyclerHolder;
        PlaylistItem playlist = (PlaylistItem) playlists.get(position);
        holder.title.setText(playlist.getTitle());
        // The store gives four images, the first song's last, or four "1" for an empty playlist.
        String image = playlist.getItems().get(3);
        if (image.equals("1")) {
            holder.image.setImageResource(R.drawable.placeholder_song);
        } else {
            // Loads the cover scaled to 300x300 pixels, showing the placeholder until the image
            // arrives.
            Picasso.get().load(image).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.image);
        }
        // The position is read at tap time, so it stays right after earlier rows are removed;
        // RecyclerView gives NO_POSITION (-1) for a holder that is being removed.
        holder.itemView.setOnClickListener(view -> listener.onItemSelected(holder.getAbsoluteAdapterPosition()));
        // The lambda captures this bind's playlist object, and the delete later removes that
        // object from the lists by equals.
        holder.optionsButton.setOnClickListener(view -> showDeleteSheet(playlist));
    }

    /** Reuses the layout_bottom_logout sheet, relabelled for deleting. */
    private void showDeleteSheet(PlaylistItem playlist) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottom_logout, null);
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialogStyle);
        dialog.setContentView(view);
        dialog.show();
        MaterialButton deleteButton = dialog.findViewById(R.id.btn_bottom_logout);
        deleteButton.setText(context.getString(R.string.delete));
        ((TextView) dialog.findViewById(R.id.tv1)).setText(context.getString(R.string.delete));
        ((TextView) dialog.findViewById(R.id.tv2)).setText(context.getString(R.string.sure_delete_playlist));
        deleteButton.setOnClickListener(v -> {
            dialog.dismiss();
            // The stored playlist goes first, keyed by its id and by the online or offline table
            // choice.
            playlistStore.deletePlaylist(playlist.getId(), isOnline);
            allPlaylists.remove(playlist);
            // When no filter result is shown, both fields are one object, and a second remove
            // would drop another equal entry if there were duplicates; the reference check stops
            // that.
            if (playlists != allPlaylists) {
                playlists.remove(playlist);
            }
            // Redraws everything, since the removed index in the shown list is not tracked.
            notifyDataSetChanged();
            // Called last, after both lists are updated, so the listener already sees the list
            // without the deleted playlist.
            listener.onComplete();
        });
        dialog.findViewById(R.id.btn_bottom_cancel).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Keeps the playlists whose name contains the typed text, ignoring case; empty text shows the
     * caller's whole list again.
     */
    public Filter getFilter() {
        // Built once and reused; it keeps the allPlaylists reference that exists at that moment.
        if (filter == null) {
            filter = new NameFilter(allPlaylists) {
                @Override
                String nameOf(Object playlist) {
                    return ((PlaylistItem) playlist).getTitle();
                }

                @Override
                void publish(ArrayList filtered) {
                    // Swaps the shown list for the match list, or for allPlaylists itself when the
                    // text is empty.
                    playlists = filtered;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;
        ImageView optionsButton;

        PlaylistViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_my_playlist);
            title = view.findViewById(R.id.tv_my_playlist);
            optionsButton = view.findViewById(R.id.iv_my_playlist_option);
        }
    }
}
