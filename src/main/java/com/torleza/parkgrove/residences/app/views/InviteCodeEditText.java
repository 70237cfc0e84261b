/*
 * Keeps the field's text in invite-code form: four groups of four upper-case letters or digits
 * joined by '-', 19 characters when complete. It listens to its own changes. After each edit, text
 * that breaks the form is cut down to its first 16 letters and digits, upper-cased, and rebuilt
 * with dividers.
 */
package com.torleza.parkgrove.residences.app.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/*
Este EditText personalizado facilita al usuario ingresar códigos de invitación
 */

public class InviteCodeEditText extends EditText implements TextWatcher {
    private static final int INVITE_CODE_TOTAL = 16;
    private static final int INVITE_CODE_MODULO = 5;
   /**
    * 16 + 16 / 4 - 1 = 19, which is sixteen code characters plus three dividers.
    */
   private static final int INVITE_CODE_TOTAL_INCLUDING_DIVIDER = (INVITE_CODE_TOTAL + INVITE_CODE_TOTAL / (INVITE_CODE_MODULO - 1) - 1);
    /**
     * concatString uses this, adding a divider after every 4th kept character. INVITE_CODE_MODULO
     * is the group width including its divider, as isValidInput checks it.
     */
    private static final int INVITE_CODE_DIVIDER_POSITION = INVITE_CODE_MODULO - 1;
    private static final char INVITE_CODE_DIVIDER = '-';

    public InviteCodeEditText(Context context) {
        super(context);
        init();
    }

    public InviteCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InviteCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InviteCodeEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        addTextChangedListener(this);
    }


    /**
     * True only for the full 19 characters. The watcher keeps the dividers in place, so length
     * alone signals a complete code.
     */
    public boolean isValid() {
        return length() == INVITE_CODE_TOTAL_INCLUDING_DIVIDER;
    }

    /**
     * Keeps letters and digits in order, upper-cased, and stops once the array is full. Unfilled
     * slots stay as the zero char, which concatString skips.
     */
    private char[] toScrubbedArray(Editable editable, int arraySizeExcludingScrubbedCharacters) {
        char[] scrubbedCharacters = new char[arraySizeExcludingScrubbedCharacters];

        for (int i = 0, scrubbedIndex = 0;
             i < editable.length() && scrubbedIndex < arraySizeExcludingScrubbedCharacters;
             i++) {
            char currentCharacter = editable.charAt(i);

            if (Character.isLetterOrDigit(currentCharacter)) {
                scrubbedCharacters[scrubbedIndex++] = Character.toUpperCase(currentCharacter);
            }
        }

        return scrubbedCharacters;
    }

    private boolean isValidInput(Editable editable, int maxLength, int divisor, char divider) {
        boolean result = true;
        result &= editable.length() <= maxLength;
        for (int i = 0; i < editable.length(); i++) {
            // Indices 4, 9 and 14 must hold the divider. Every other index must hold a letter or
            // digit that is not lower case.
            result &= i > 0 && (i + 1) % divisor == 0
                    ? divider == editable.charAt(i)
                    : Character.isLetterOrDigit(editable.charAt(i)) && !Character.isLowerCase(editable.charAt(i));
        }
        return result;
    }


    private String concatString(char[] strings, int dividerPosition, char divider) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != 0) {
                builder.append(strings[i]);
                // A divider follows kept indices 3, 7 and 11 but never the last slot. For example,
                // scrubbed "ABCDE" becomes "ABCD-E" and "ABCD" becomes "ABCD-".
                if (i > 0 && (i < (strings.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    builder.append(divider);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!isValidInput(s, INVITE_CODE_TOTAL_INCLUDING_DIVIDER,
                INVITE_CODE_MODULO,
                INVITE_CODE_DIVIDER)) {
            char[] scrubbedCharacters = toScrubbedArray(s, INVITE_CODE_TOTAL);
            // Replacing the text calls afterTextChanged again. The rebuilt string normally fits
            // the form already, so that nested pass changes nothing. Example: typing "e" after
            // "ABCD" fails the check at index 4, and the text becomes "ABCD-E".
            s.replace(0, s.length(), concatString(
                    scrubbedCharacters,
                    INVITE_CODE_DIVIDER_POSITION,
                    INVITE_CODE_DIVIDER));
        }
    }
}
