/*
 * Shows the user's payment history, one row per PaymentItem, with no selection or click handling.
 * Each getter's text is copied straight into its TextView.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.item.PaymentItem;
import com.wellalia.rabiulawal.R;

import java.util.ArrayList;

/**
 * The user's past payments (PaymentItem): plan, amount, gateway, payment id and date.
 */
public class TransactionAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList transactions;

    public TransactionAdapter(Context context, ArrayList transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        TransactionViewHolder holder = (TransactionViewHolder) recyclerHolder;
        // The list is untyped, so any element that is not a PaymentItem fails here with a
        // ClassCastException.
        PaymentItem payment = (PaymentItem) transactions.get(position);
        holder.plan.setText(payment.getPlanName());
        // Currency and amount are joined by a space; concat throws if either getter returns null.
        holder.amount.setText(payment.getCurrency().concat(" ").concat(payment.getAmount()));
        holder.gateway.setText(payment.getGateway());
        holder.paymentId.setText(payment.getPaymentId());
        holder.date.setText(payment.getDate());
    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView plan, amount, gateway, paymentId, date;

        TransactionViewHolder(View view) {
            super(view);
            plan = view.findViewById(R.id.tv_transaction_plan);
            amount = view.findViewById(R.id.tv_transaction_amount);
            gateway = view.findViewById(R.id.tv_transaction_gateway);
            paymentId = view.findViewById(R.id.tv_transaction_id);
            date = view.findViewById(R.id.tv_transaction_date);
        }
    }
}
