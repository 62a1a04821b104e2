/*
 * Lists PlaylistItem titles as cards and reports a tapped card's position to a PlaybackListener
 * through onItemSelected. Each element of the raw list must be a PlaylistItem or binding throws
 * ClassCastException.
 */
package com.wellalia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

public class PlaylistDialogAdapter extends RecyclerView.Adapter {

    ArrayList items;
    PlaybackListener listener;

    public PlaylistDialogAdapter(ArrayList items, PlaybackListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * The position is read when the tap happens, not when the row was bound, so it tracks later
     * moves. It is -1 if the row has no adapter position.
     */
    private void notifyClick(PlaylistDialogViewHolder holder, View view) {
        listener.onItemSelected(holder.getAbsoluteAdapterPosition());
    }

    static class PlaylistDialogViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView title;

        PlaylistDialogViewHolder(View v) {
            super(v);
            this.card = v.findViewById(R.id.cv_playlist_dialog);
            this.title = v.findViewById(R.id.textView_playlist_dialog);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and change whenever earlier rows are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public PlaylistDialogAdapter.PlaylistDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_dialog, parent, false);
        return new PlaylistDialogAdapter.PlaylistDialogViewHolder(view);
    }

    public void bindPlaylist(PlaylistDialogAdapter.PlaylistDialogViewHolder holder, int position) {

        // The title uses the bind-time position argument, while clicks use the holder's position
        // at tap time.
        holder.title.setText(((PlaylistItem) this.items.get(position)).getTitle());

        holder.card.setOnClickListener(view -> notifyClick(holder, view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        bindPlaylist((PlaylistDialogViewHolder) recyclerHolder, position);
    }
}
