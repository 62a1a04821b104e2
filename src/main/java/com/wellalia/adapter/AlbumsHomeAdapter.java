package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * Album cards showing a name, a song-count subtitle and a cover image.
 */
public class AlbumsHomeAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList albums;

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView cover;
        TextView name,subtitle;

        AlbumViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_albums);
            name = view.findViewById(R.id.tv_album_name);
            subtitle = view.findViewById(R.id.tv_home_album_sub);
        }
    }

    public AlbumsHomeAdapter(Context context, ArrayList albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_home, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbumHolder((AlbumViewHolder) holder,position);
    }

    public void bindAlbumHolder(AlbumViewHolder holder, int position){
        // The album name comes from getArtist().
        holder.name.setText(((SongItem) albums.get(position)).getArtist());
        // getThumbnail() supplies the count text and must not be null, since concat is called on
        // it. For "12" the subtitle is "12 " followed by the songs string.
        holder.subtitle.setText(((SongItem) albums.get(holder.getAbsoluteAdapterPosition())).getThumbnail().concat(" ")
                .concat(context.getString(R.string.songs)));
        // Covers load from getUrl(), scaled to 300 by 300 pixels, with a placeholder shown until
        // loaded.
        Picasso.get().load(((SongItem) albums.get(position)).getUrl()).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.cover);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
