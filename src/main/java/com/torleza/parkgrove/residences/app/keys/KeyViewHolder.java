/*
 * Holds one key row. bind stores the MobileKey and shows its label and card number. A click
 * anywhere on the row is forwarded, together with this holder, to the AdapterOnClickListener the
 * adapter sets. The receiver can then read the bound key through getMobileKey.
 */
package com.torleza.parkgrove.residences.app.keys;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.torleza.parkgrove.residences.app.R;

public class KeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private AdapterOnClickListener<KeyViewHolder> onClickListener;

    private final TextView keyItemLabel;
    private final TextView keyItemNumber;
    private MobileKey mobileKey;

    public KeyViewHolder(View itemView) {
        super(itemView);

        this.keyItemLabel = (TextView) itemView.findViewById(R.id.keyItemLabel);
        this.keyItemNumber = (TextView) itemView.findViewById(R.id.keyItemNumber);

        // The holder listens on the whole row itself, so the forwarding listener can be replaced
        // without touching the view.
        itemView.setOnClickListener(this);
    }

    public void bind(final MobileKey mobileKey) {

        this.mobileKey = mobileKey;

        String cardNumber = mobileKey.getCardNumber();
        // With no card number, the number view is removed from the layout. The VISIBLE branch
        // matters because a recycled holder may have been hidden for an earlier key.
        if (cardNumber == null) {
            keyItemNumber.setVisibility(View.GONE);
        } else {
            keyItemNumber.setVisibility(View.VISIBLE);
            keyItemNumber.setText(cardNumber);
        }

        keyItemLabel.setText(mobileKey.getLabel());
    }

    public MobileKey getMobileKey() {
        return mobileKey;
    }

    @Override
    public void onClick(View v) {
        // Until setOnClickListener is called, clicks are ignored.
        if (onClickListener != null) {
            onClickListener.onClick(this, v);
        }
    }

    public void setOnClickListener(AdapterOnClickListener<KeyViewHolder> onClickListener) {
        this.onClickListener = onClickListener;
    }
}
