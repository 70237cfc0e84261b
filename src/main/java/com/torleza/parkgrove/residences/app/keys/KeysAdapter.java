/*
 * Feeds a RecyclerView with MobileKey rows. setItems replaces the list and refreshes every row.
 * onCreateViewHolder inflates key_item rows and gives each new holder the shared click listener,
 * and onBindViewHolder binds the key at the given position.
 */
package com.torleza.parkgrove.residences.app.keys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.torleza.parkgrove.residences.app.R;

import java.util.List;

class KeysAdapter extends RecyclerView.Adapter<KeyViewHolder> {
    private final Context context;
    private final AdapterOnClickListener<KeyViewHolder> onClickListener;

    private List<MobileKey> items;

    KeysAdapter(final Context context, final AdapterOnClickListener<KeyViewHolder> onClickListener) {
        super();

        // Keeping the application context instead of the caller's avoids holding an Activity for
        // as long as the adapter lives.
        this.context = context.getApplicationContext();
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        // Before setItems is called, or after it is given null, the list shows zero rows and
        // onBindViewHolder is not reached.
        return this.items != null
                ? this.items.size()
                : 0;
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder keyViewHolder, final int position) {
        keyViewHolder.bind(this.items.get(position));
    }

    @Override
    public KeyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(this.context).inflate(R.layout.key_item, parent, false);

        final KeyViewHolder viewHolder = new KeyViewHolder(view);
        viewHolder.setOnClickListener(this.onClickListener);
        return viewHolder;
    }

    public void setItems(final List<MobileKey> items) {
        // The list is kept by reference and not copied. notifyDataSetChanged then rebinds every
        // row, since no finer change information is known.
        this.items = items;

        notifyDataSetChanged();
    }
}
