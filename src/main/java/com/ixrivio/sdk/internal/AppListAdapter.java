/*
 * Shows one UpiApp per row with a radio button and reports taps by position through listener. The
 * owner must store the choice in selectedPosition and call notifyDataSetChanged, because each bind
 * sets the radio state from that field alone.
 */
package com.ixrivio.sdk.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrivio.sdk.R;
import com.ixrivio.sdk.model.UpiApp;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {

    /**
     * This is the caller's list, not a copy, so later additions appear once the adapter is
     * notified.
     */
    public final List<UpiApp> apps;
    /**
     * -1 marks no selection, since no row position equals it.
     */
    public int selectedPosition = -1;
    public IntCallback listener;

    public AppListAdapter(ArrayList<UpiApp> upiApps) {
        this.apps = upiApps;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_upi_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        UpiApp app = apps.get(position);

        holder.name.setText(app.getAppName());
        holder.icon.setImageDrawable(app.getIcon());

        holder.radioButton.setChecked(position == selectedPosition);

        View.OnClickListener clickListener = v -> {
            if (listener != null) {
                // The position is read at click time because holders are rebound to other rows; it
                // can be -1 (RecyclerView.NO_POSITION) while the data is being refreshed.
                listener.accept(holder.getAdapterPosition());
            }
        };

        holder.itemView.setOnClickListener(clickListener);
        holder.radioButton.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
