/*
 * Shows one row per DeviceItem with its name and a logged-on line, and reports logout taps to a
 * PlaybackListener. onBindViewHolder fills each inflated row through bindDevice, and the button's
 * click handler sends the row's current position through notifyClick to onItemSelected. The raw
 * list is held by reference, so every element must be a DeviceItem or binding throws
 * ClassCastException.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.DeviceItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;

public class LoggedDeviceAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList items;
    SongActions prefs;
    PlaybackListener listener;

    public LoggedDeviceAdapter(Context context, ArrayList items, PlaybackListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.prefs = new SongActions(context);
    }

    /**
     * The position is read at click time, so rows moved since binding report their current index.
     * RecyclerView gives -1 when the row no longer has a position, and that value is passed on
     * unchecked.
     */
    private void notifyClick(LoggedDeviceViewHolder holder, View view) {
        listener.onItemSelected(holder.getAbsoluteAdapterPosition());
    }

    static class LoggedDeviceViewHolder extends RecyclerView.ViewHolder {
        MaterialButton logoutButton;
        TextView nameText, dateText;

        LoggedDeviceViewHolder(View v) {
            super(v);
            this.logoutButton = v.findViewById(R.id.btn_device_logout);
            this.nameText = v.findViewById(R.id.tv_device_name);
            this.dateText = v.findViewById(R.id.tv_device_date);
        }
    }

    /**
     * Ids are the positions themselves, so an item's id changes when rows before it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public LoggedDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logged_device, parent, false);

        return new LoggedDeviceAdapter.LoggedDeviceViewHolder(view);
    }

    public void bindDevice(LoggedDeviceViewHolder holder, int position) {

        holder.nameText.setText(((DeviceItem) this.items.get(holder.getAbsoluteAdapterPosition())).getName());
        // The date is appended with concat directly after the logged_on string, with no separator
        // added here. concat throws NullPointerException if getDate() returns null.
        holder.dateText.setText(this.context.getString(R.string.logged_on).concat(((DeviceItem) this.items.get(holder.getAbsoluteAdapterPosition())).getDate()));

        holder.logoutButton.setOnClickListener(view -> notifyClick(holder, view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        bindDevice((LoggedDeviceViewHolder) recyclerHolder, position);
    }
}
