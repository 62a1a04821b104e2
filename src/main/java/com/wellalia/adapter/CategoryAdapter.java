package com.wellalia.adapter;

import android.content.Context;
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
 * (other than null for an ad row in a grid) throws ClassCastException when bound.
 */
public class CategoryAdapter extends AbstractListBase {

    /**
     * A home row. The caller's list is kept by reference, so changes to it only appear after a
     * notify call.
     */
    public CategoryAdapter(ArrayList items) {
        super(null, items, false);
    }

    /**
     * A paged grid with a load-more row and native ads in the null entries.
     */
    public CategoryAdapter(Context context, ArrayList items) {
        super(context, items, true);
    }

    /** The category at position, or null for an ad row or the load-more row. */
    public CategoryItem getItem(int position) {
        return (CategoryItem) itemAt(position);
    }

    @Override
    String nameOf(Object item) {
        return ((CategoryItem) item).getName();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        CategoryViewHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.iv_cat);
            this.title = v.findViewById(R.id.tv_cat);
        }
    }

    @Override
    CategoryViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_cat, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {

        holder.title.setText(((CategoryItem) this.items.get(position)).getName());

        String imgUrl = ((CategoryItem) this.items.get(position)).getImage();

        // The image is resized to 300 by 300 pixels before it is set.
        Picasso.get().load(imgUrl).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.image);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder recyclerHolder, int position) {
        // The cast holds because createItemHolder only returns CategoryViewHolder.
        bindCategory((CategoryViewHolder) recyclerHolder, position);
    }
}
