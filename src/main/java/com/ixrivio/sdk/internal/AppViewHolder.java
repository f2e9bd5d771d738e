/*
 * Looks up a row's icon, name and radio button once when the row is inflated, so that binding
 * reuses them; each id must exist in list_item_upi_app, or its field is null.
 */
package com.ixrivio.sdk.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrivio.sdk.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final RadioButton radioButton;

    public AppViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.app_icon);
        name = itemView.findViewById(R.id.app_name);
        radioButton = itemView.findViewById(R.id.app_radio_button);
    }

}
