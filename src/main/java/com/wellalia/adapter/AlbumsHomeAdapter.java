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
 * Album cards showing a name, a subtitle (the song count of a server album, the artist of a
 * device album) and a cover image.
 */
public class AlbumsHomeAdapter extends AbstractListBase {

    boolean isOnline = true;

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

    /** A home row. */
    public AlbumsHomeAdapter(Context context, ArrayList albums) {
        super(context, albums, false);
    }

    /**
     * A paged grid with a load-more row and native ads in the null entries. isOnline is false for
     * device albums, whose SongItem carries the artist where server albums carry the song count.
     */
    public AlbumsHomeAdapter(Context context, ArrayList albums, boolean isOnline) {
        super(context, albums, true);
        this.isOnline = isOnline;
    }

    /** The album at position, or null for an ad row or the load-more row. */
    public SongItem getItem(int position) {
        return (SongItem) itemAt(position);
    }

    @Override
    String nameOf(Object item) {
        return ((SongItem) item).getName();
    }

    @Override
    AlbumViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_home, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, int position) {
        bindAlbumHolder((AlbumViewHolder) holder,position);
    }

    public void bindAlbumHolder(AlbumViewHolder holder, int position){
        // The album name comes from getName().
        holder.name.setText(((SongItem) items.get(position)).getName());
        // getCount() supplies the count text (or a device album's artist) and must not be
        // null, since concat is called on it. For "12" the subtitle is "12 " followed by the songs
        // string.
        if (isOnline) {
            holder.subtitle.setText(((SongItem) items.get(position)).getCount().concat(" ")
                    .concat(context.getString(R.string.songs)));
        } else {
            holder.subtitle.setText(((SongItem) items.get(position)).getCount());
        }
        // Covers load from getImage(), scaled to 300 by 300 pixels, with a placeholder shown until
        // loaded.
        Picasso.get().load(((SongItem) items.get(position)).getImage()).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.cover);
    }
}
