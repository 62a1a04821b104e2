package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * Shows each ServerPlaylistItem's name and image. Every element of the raw list must be a
 * ServerPlaylistItem, or null for an ad row in a grid.
 */
public class PlaylistHomeAdapter extends AbstractListBase {

    /**
     * A home row. The caller's list is held by reference and not copied, so edits to it need a
     * notify call.
     */
    public PlaylistHomeAdapter(ArrayList items) {
        super(null, items, false);
    }

    /**
     * A paged grid with a load-more row and native ads in the null entries.
     */
    public PlaylistHomeAdapter(Context context, ArrayList items) {
        super(context, items, true);
    }

    /** The playlist at position, or null for an ad row or the load-more row. */
    public ServerPlaylistItem getItem(int position) {
        return (ServerPlaylistItem) itemAt(position);
    }

    @Override
    String nameOf(Object item) {
        return ((ServerPlaylistItem) item).getName();
    }

    class PlaylistHomeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        PlaylistHomeViewHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.iv_home_playlist);
            this.title = v.findViewById(R.id.tv_home_playlist);
        }
    }

    @Override
    PlaylistHomeViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_home, parent, false);
        return new PlaylistHomeViewHolder(view);
    }

    public void bindPlaylist(PlaylistHomeViewHolder holder, int position) {

        holder.title.setText(((ServerPlaylistItem) this.items.get(position)).getName());

        String imgUrl = ((ServerPlaylistItem) this.items.get(position)).getImage();

        // The image is resized to 300 by 300 pixels before it is set.
        Picasso.get().load(imgUrl).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.image);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder recyclerHolder, int position) {
        // The cast holds because createItemHolder only returns PlaylistHomeViewHolder.
        bindPlaylist((PlaylistHomeViewHolder) recyclerHolder, position);
    }
}
