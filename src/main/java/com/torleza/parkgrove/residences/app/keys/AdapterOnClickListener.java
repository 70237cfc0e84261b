/*
 * Click callback that receives the clicked view together with the list holder it belongs to.
 */
package com.torleza.parkgrove.residences.app.keys;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterOnClickListener<T extends RecyclerView.ViewHolder> {
    void onClick(T viewHolder, View v);
}
