/*
 * Lists GatewayItem payment options as cards and keeps at most one selected, exposed through
 * getSelectedPosition. A tap on the card, or on its radio button, which forwards to the card, runs
 * selectItem. selectItem updates the selection fields and asks RecyclerView to rebind the old and
 * new cards. bindPaymentMethod then draws each card as selected or not from selectedPosition
 * alone.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.wellalia.item.GatewayItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter {

    /**
     * -1 means no card has been chosen yet, and getSelectedPosition returns it as is.
     */
    int selectedPosition = -1;
    /**
     * Stays -1 only until the first click. After that it holds the card that was selected before
     * the latest click.
     */
    int previousPosition = -1;
    Context context;
    ArrayList items;

    public PaymentMethodAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    // Refreshes the previously selected card, then marks the clicked one as selected.
    private void selectItem(PaymentMethodViewHolder holder, View view) {
        // Example: a first click on card 2 sets both fields to 2 and repaints card 2. A later
        // click on card 5 sets previousPosition to 2, repaints card 2 as unselected, then selects
        // and repaints card 5.
        if (this.previousPosition != -1) {
            this.previousPosition = this.selectedPosition;
            notifyItemChanged(this.previousPosition);
        } else {
            this.previousPosition = holder.getAbsoluteAdapterPosition();
        }
        this.selectedPosition = holder.getAbsoluteAdapterPosition();
        notifyItemChanged(holder.getAbsoluteAdapterPosition());
    }

    // A click on the radio button is handled as a click on its card.
    private static void clickCard(PaymentMethodViewHolder holder, View view) {
        // performClick runs the card's listener, so both tap targets go through selectItem.
        holder.card.performClick();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        RadioButton radio;
        ImageView icon;
        TextView title;

        PaymentMethodViewHolder(View v) {
            super(v);
            this.card = (CardView) v.findViewById(R.id.cv_payment);
            this.radio = (RadioButton) v.findViewById(R.id.rb_payment);
            this.icon = (ImageView) v.findViewById(R.id.iv_payment);
            this.title = (TextView) v.findViewById(R.id.tv_payment_title);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_methods, parent, false);
        return new PaymentMethodViewHolder(view);
    }

    public void bindPaymentMethod(PaymentMethodViewHolder holder, int position) {

        holder.title.setText(((GatewayItem) this.items.get(holder.getAbsoluteAdapterPosition())).getGatewayName());

        String imgUrl = ((GatewayItem) this.items.get(holder.getAbsoluteAdapterPosition())).getImage();

        Picasso.get().load(imgUrl).into(holder.icon);

        // Every style is set in both branches because holders are recycled, so a card last drawn
        // as selected must be reset when it is rebound as unselected.
        if (this.selectedPosition != -1 && this.selectedPosition == holder.getAbsoluteAdapterPosition()) {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.primary));
            holder.radio.setChecked(true);
            holder.title.setTextColor(ContextCompat.getColor(this.context, R.color.text_final_title));
            holder.icon.setColorFilter(ContextCompat.getColor(this.context, R.color.white), PorterDuff.Mode.SRC_IN);

        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.bg_items));
            holder.radio.setChecked(false);
            holder.title.setTextColor(ContextCompat.getColor(this.context, R.color.text_black));
            // In dark mode unselected icons keep the white tint. Otherwise the filter is cleared,
            // so a recycled holder drops the tint it carried from a selected card.
            SongActions prefs = new SongActions(context);
            if (prefs.isDarkMode()) {
                holder.icon.setColorFilter(ContextCompat.getColor(this.context, R.color.white), PorterDuff.Mode.SRC_IN);
            } else {
                holder.icon.setColorFilter(null);
            }
        }
        // Listeners are set on every bind and capture the holder, not the position, so a click
        // reads the holder's current position.
        holder.card.setOnClickListener(view -> selectItem(holder, view));
        holder.radio.setOnClickListener(view -> clickCard(holder, view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        bindPaymentMethod((PaymentMethodViewHolder) recyclerHolder, position);
    }
}
