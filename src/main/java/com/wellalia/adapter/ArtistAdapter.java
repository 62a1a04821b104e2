package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.item.AudioItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * Shows each AudioItem's artist name and picture. The list is raw-typed, so every element must be
 * an AudioItem (or null for an ad row in a grid) or binding throws ClassCastException.
 */
public class ArtistAdapter extends AbstractListBase {

    /**
     * A home row. The caller's list is kept by reference, not copied, so later changes to it only
     * appear after a notify call.
     */
    public ArtistAdapter(ArrayList items) {
        super(null, items, false);
    }

    /**
     * A paged grid with a load-more row and native ads in the null entries.
     */
    public ArtistAdapter(Context context, ArrayList items) {
        super(context, items, true);
    }

    /** The artist at position, or null for an ad row or the load-more row. */
    public AudioItem getItem(int position) {
        return (AudioItem) itemAt(position);
    }

    @Override
    String nameOf(Object item) {
        return ((AudioItem) item).getName();
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        ArtistViewHolder(View v) {
            super(v);
            this.title = v.findViewById(R.id.tv_home_artist);
            this.image = v.findViewById(R.id.iv_home_artist);
        }
    }

    @Override
    ArtistViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_artist, parent, false);
        return new ArtistViewHolder(view);
    }

    public void bindArtist(ArtistViewHolder holder, int position) {

        holder.title.setText(((AudioItem) this.items.get(position)).getName());

        String imgUrl = ((AudioItem) this.items.get(position)).getImage();

        // The image is resized to 300 by 300 pixels before it is set.
        Picasso.get().load(imgUrl).resize(300, 300).placeholder(R.drawable.placeholder_artist).into(holder.image);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder recyclerHolder, int position) {
        // This cast holds because createItemHolder only creates ArtistViewHolder.
        bindArtist((ArtistViewHolder) recyclerHolder, position);
    }
}
