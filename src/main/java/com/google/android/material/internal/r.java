package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class r extends ImageButton {

    private int u;

    // Applies the visibility and remembers it when it was requested by the user
    public final void b(int visibility, boolean isFromUser) {
        super.setVisibility(visibility);
        if (isFromUser) {
            u = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return u;
    }

    @Override
    public void setVisibility(int visibility) {
        b(visibility, true);
    }

    protected r(Context context) {
        super(context);
    }
}
