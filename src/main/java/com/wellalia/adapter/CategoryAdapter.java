package com.wellalia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.item.CategoryItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * Shows each CategoryItem's name and image. The list is raw-typed, so a non-CategoryItem element
 * throws ClassCastException when bound.
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    private ArrayList items;

    /**
     * The caller's list is kept by reference, so changes to it only appear after a notify call.
     */
    public CategoryAdapter(ArrayList items) {
        this.items = items;
    }

    /**
     * Ids equal positions and change when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        CategoryViewHolder(View v) {
            super(v);
            this.image = (RoundedImageView) v.findViewById(R.id.iv_cat);
            this.title = (TextView) v.findViewById(R.id.tv_cat);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_cat, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {

        holder.title.setText(((CategoryItem) this.items.get(position)).getName());

        String imgUrl = ((CategoryItem) this.items.get(position)).getImage();

        // The image is resized to 300 by 300 pixels before it is set.
        Picasso.get().load(imgUrl).resize(300, 300).f(R.drawable.placeholder_song).into(holder.image);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        // The cast holds because onCreateViewHolder only returns CategoryViewHolder.
        bindCategory((CategoryViewHolder) recyclerHolder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
