/*
 * Lists subscription plans and lets the user pick one. Each row is bound from a DownloadItem whose
 * getters carry the plan's data. A tap on a card stores its position in selectedPosition and
 * rebinds the old and new cards, so only the chosen card shows a checked radio and the primary
 * color. The caller reads the choice through getSelectedPosition.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * Single-choice list of subscription plans (DownloadItem): name, price, duration and what the plan
 * gives. getSelectedPosition stays RecyclerView.NO_POSITION until a card is tapped.
 */
public class SubscriptionPlanAdapter extends RecyclerView.Adapter {

    /**
     * This is an adapter position into plans, not a plan id.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    Context context;
    ArrayList plans;

    public SubscriptionPlanAdapter(Context context, ArrayList plans) {
        this.context = context;
        this.plans = plans;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_subscription_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        PlanViewHolder holder = (PlanViewHolder) recyclerHolder;
        DownloadItem plan = (DownloadItem) plans.get(position);
        holder.name.setText(plan.getTitle());
        // The price text is getThumbnail and getPath joined by a space.
        holder.price.setText(plan.getThumbnail().concat(" ").concat(plan.getPath()));
        holder.duration.setText(plan.getUrl());
        // Builds three bullet lines: the device count from getCount, then isSelected choosing the
        // ads or no-ads string, then isEnabled choosing the download string.
        holder.description.setText(context.getString(R.string.bullet).concat(context.getString(R.string.listen_on))
                .concat(String.valueOf(plan.getCount())).concat(" ").concat(context.getString(R.string.devices))
                .concat("\n").concat(context.getString(R.string.bullet))
                .concat(context.getString(plan.isSelected() ? R.string.ads : R.string.no_ads))
                .concat("\n").concat(context.getString(R.string.bullet))
                .concat(context.getString(plan.isEnabled() ? R.string.download_songs : R.string.no_download_songs)));
        boolean selected = position == selectedPosition;
        holder.radio.setChecked(selected);
        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, selected ? R.color.primary : R.color.bg_items));
        // Reads the position at tap time instead of capturing position, so the choice stays right
        // after items move or the holder is rebound.
        holder.card.setOnClickListener(view -> selectPlan(holder.getAbsoluteAdapterPosition()));
    }

    private void selectPlan(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Rebinding the previous card clears its check and color. Tapping the chosen card again
        // only rebinds it, so it stays selected.
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    static class PlanViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        RadioButton radio;
        TextView name, price, duration, description;

        PlanViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.cv_plan);
            radio = view.findViewById(R.id.rb_plan);
            name = view.findViewById(R.id.tv_plan_name);
            price = view.findViewById(R.id.tv_plan_price);
            duration = view.findViewById(R.id.tv_plan_duration);
            description = view.findViewById(R.id.tv_plan_desc);
        }
    }
}
