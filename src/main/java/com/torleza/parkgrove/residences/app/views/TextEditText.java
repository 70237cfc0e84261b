package com.torleza.parkgrove.residences.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/*
EditText de texto libre usado en los layouts (código de validación de la llave)
 */

public class TextEditText extends EditText {

    public TextEditText(Context context) {
        super(context);
    }

    public TextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
