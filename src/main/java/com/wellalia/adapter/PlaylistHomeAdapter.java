package com.wellalia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.item.PlaylistItem2;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * Shows each PlaylistItem2's name and image. Every element of the raw list must be a
 * PlaylistItem2.
 */
public class PlaylistHomeAdapter extends RecyclerView.Adapter {

    private ArrayList items;

    /**
     * The caller's list is held by reference and not copied, so edits to it need a notify call.
     */
    public PlaylistHomeAdapter(ArrayList items) {
        this.items = items;
    }

    /**
     * Ids equal positions, so they do not follow an item that moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class PlaylistHomeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        PlaylistHomeViewHolder(View v) {
            super(v);
            this.image = (RoundedImageView) v.findViewById(R.id.iv_home_playlist);
            this.title = (TextView) v.findViewById(R.id.tv_home_playlist);
        }
    }

    @Override
    public PlaylistHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_home, parent, false);
        return new PlaylistHomeViewHolder(view);
    }

    public void bindPlaylist(PlaylistHomeViewHolder holder, int position) {

        holder.title.setText(((PlaylistItem2) this.items.get(position)).getName());

        String imgUrl = ((PlaylistItem2) this.items.get(position)).getImage();

        // The image is resized to 300 by 300 pixels before it is set.
        Picasso.get().load(imgUrl).resize(300, 300).f(R.drawable.placeholder_song).into(holder.image);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        // The cast holds because onCreateViewHolder only returns PlaylistHomeViewHolder.
        bindPlaylist((PlaylistHomeViewHolder) recyclerHolder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
