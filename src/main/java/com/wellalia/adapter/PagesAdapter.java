/*
 * Shows content page titles as a list of tappable rows separated by dividers. A tap on the page
 * whose id is "1" opens AboutActivity, and any other page opens WebViewActivity with its item
 * passed as the "item" extra. The divider is hidden under the last row.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.item.ContentItem;
import com.wellalia.rabiulawal.AboutActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.WebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class PagesAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList items;

    class PagesViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View divider;

        PagesViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_pages);
            divider = view.findViewById(R.id.view_pages);
        }
    }

    public PagesAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pages, parent, false);
        return new PagesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPageHolder((PagesViewHolder) holder,position);
    }

    public void bindPageHolder(PagesViewHolder holder, int position){
        holder.title.setText(((ContentItem) items.get(position)).getTitle());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is read through getAbsoluteAdapterPosition at tap time, and the id is
                // compared as the string "1", not as a number.
                if(((ContentItem) items.get(holder.getAbsoluteAdapterPosition())).getId().equals("1")) {
                    Intent i = new Intent(context, AboutActivity.class);
                    context.startActivity(i);
                }else{
                    Intent i = new Intent(context, WebViewActivity.class);
                    // The item must be Serializable, since it is cast here before being put into
                    // the intent.
                    i.putExtra("item", (Serializable) items.get(holder.getAbsoluteAdapterPosition()));
                    context.startActivity(i);
                }
            }
        });
        // Checked on every bind because holders are recycled: a holder that last showed the final
        // row must get its divider back when it is reused for a middle row.
        if(position == (items.size()-1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
