package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * Cards of one item type. In a home row the list is shown as it is. In a paged grid (the
 * constructors that take a Context) a load-more row (view type -2) follows the cards until
 * hideLoadMore, the null entries of the list show the native ads given to setNativeAds, and
 * getFilter narrows the cards by name.
 */
public abstract class AbstractListBase extends RecyclerView.Adapter {

    static final int TYPE_ITEM = 0, TYPE_AD = -1, TYPE_LOAD_MORE = -2;

    Context context;
    /** The cards shown: the caller's list, or the filter's result. */
    ArrayList items;
    ArrayList allItems;
    ArrayList nativeAds = new ArrayList();
    boolean isGrid;
    boolean showLoadMore;
    Filter filter;

    AbstractListBase(Context context, ArrayList items, boolean isGrid) {
        this.context = context;
        this.items = items;
        this.allItems = items;
        this.isGrid = isGrid;
        this.showLoadMore = isGrid;
    }

    abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent);

    abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    /** The text the filter matches. */
    abstract String nameOf(Object item);

    /** The card at position, or null for an ad row or the load-more row. */
    Object itemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            return TYPE_LOAD_MORE;
        }
        return items.get(position) == null ? TYPE_AD : TYPE_ITEM;
    }

    /** Ad rows and the load-more row span the whole grid. */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) != TYPE_ITEM;
    }

    public void hideLoadMore() {
        showLoadMore = false;
        notifyDataSetChanged();
    }

    /** The ads go into the null entries in turn, starting again with the first when they run out. */
    public void setNativeAds(ArrayList ads) {
        nativeAds = ads;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false));
        } else if (viewType == TYPE_AD) {
            return new NativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_ad, parent, false));
        }
        RecyclerView.ViewHolder holder = createItemHolder(parent);
        // Home cards have a fixed width; in a grid they fill their cell.
        if (isGrid) {
            holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).bind(adForSlot(position));
        } else if (!(holder instanceof LoadMoreViewHolder)) {
            bindItem(holder, position);
        }
    }

    private Object adForSlot(int position) {
        if (nativeAds.isEmpty()) {
            return null;
        }
        int slot = 0;
        for (int i = 0; i < position; i++) {
            if (items.get(i) == null) {
                slot++;
            }
        }
        return nativeAds.get(slot % nativeAds.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the cards whose name contains the typed text, ignoring case; empty text shows the
     * caller's whole list again.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter(allItems) {
                @Override
                String nameOf(Object item) {
                    return AbstractListBase.this.nameOf(item);
                }

                @Override
                void publish(ArrayList filtered) {
                    items = filtered;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LoadMoreViewHolder(View view) {
            super(view);
        }
    }
}
