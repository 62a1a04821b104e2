/*
 * Binds each TrackItem into a layout_songs_home row and reports image taps to the PlaybackListener
 * as the row's position. The caller's list is held by reference, so edits to it need a notify
 * call. Each element must be a TrackItem or binding throws ClassCastException.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

/**
 * Row of TrackItem entries. The text comes from getTitle() and the image URL from getImage().
 */
public class SongsHomeAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList items;
    PlaybackListener listener;
    SongActions prefs;

    public SongsHomeAdapter(Context context, ArrayList items, PlaybackListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        prefs = new SongActions(context);
    }

    private void notifyClick(SongsHomeViewHolder holder, View view) {
        // The index is taken at tap time rather than at bind, so it follows rows moved since then.
        // RecyclerView returns -1 if the row no longer belongs to the adapter.
        listener.onItemSelected(holder.getAbsoluteAdapterPosition());
    }

    static class SongsHomeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        SongsHomeViewHolder(View v) {
            super(v);
            // The lookups use iv_recent and tv_home_song, so layout_songs_home must define both
            // ids or these fields are null.
            this.image = v.findViewById(R.id.iv_recent);
            this.title = v.findViewById(R.id.tv_home_song);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when earlier rows change.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public SongsHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_songs_home, parent, false);

        return new SongsHomeViewHolder(view);
    }

    public void bindSong(SongsHomeViewHolder holder, int position) {

        holder.title.setText(((TrackItem) this.items.get(position)).getTitle());

        String imgUrl = ((TrackItem) this.items.get(position)).getImage();

        // The image is resized to 300 by 300 pixels, with placeholder_song shown until the load
        // finishes.
        Picasso.get().load(imgUrl).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.image);

        // Only taps on the image reach notifyClick.
        holder.image.setOnClickListener(view -> notifyClick(holder, view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        bindSong((SongsHomeViewHolder) recyclerHolder, position);
    }
}
