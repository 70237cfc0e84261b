/*
 * Robolectric tests of the messaging screen that drive the list, the message detail, reply, delete
 * and the context menu. Each step is checked both on screen and in the portal's tables. answer()
 * confirms whatever dialog was shown last, and listed() waits for a list to reach an exact row
 * count. RequestsTest imports listed() as well.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends PortalTest {

    /** Taps the positive button of the dialog shown last, after typing the text into the field of that id (0: none). */
    static void answer(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A field id of 0 skips typing, for dialogs that only ask for confirmation.
        if (field != 0) ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static ListView listed(Fragment screen, int list, int rows) {
        ListView lv = screen.getView().findViewById(list);
        // The count must match exactly, so the same wait also detects a reload that removed a row.
        // Any other count times out after 10 s.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    @Test
    public void listsOpensRepliesToTheSenderAndDeletes() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        ListView list = listed(open(main, "messaging", "Messages"), R.id.lv_messages, 2);
        list.performItemClick(null, 0, 0);
        // The detail fills its fields after a background load, so the wait needs both the fragment
        // and the sender's name.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MessageDetail") != null
                && "Maria Lopez".equals(((TextView) main.findViewById(R.id.txt_from)).getText().toString()));
        assertEquals("You left your umbrella in the lobby, I gave it to the front desk.", ((TextView) main.findViewById(R.id.txt_body)).getText().toString());
        // Opening the message marks it read in the portal.
        assertEquals("1", portal.first("messages", "messageID", "502").get("read"));

        main.findViewById(R.id.btn_reply).performClick();
        answer(R.id.txtmessage, "Thanks, I will pick it up");
        // The reply goes from user 101 back to the sender, user 103, with the original subject
        // prefixed by RE: and a space.
        assertEquals("RE: Your umbrella", portal.first("messages", "toUserID", "103", "fromUserID", "101",
                "body", "Thanks, I will pick it up").get("subject"));

        main.findViewById(R.id.btn_delete).performClick();
        answer(0, null);
        // After the delete is confirmed, the list reloads with one row left.
        listed(shown(main, "Messages"), R.id.lv_messages, 1);
        assertNull(portal.first("messages", "messageID", "502"));
    }

    @Test
    public void editOnALongPressedRowOpensThatMessage() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        Fragment messages = open(main, "messaging", "Messages");
        listed(messages, R.id.lv_messages, 2);
        // No long press is performed. Instead, the context handler is called directly with an edit
        // menu item whose menu info points at row 1, the second message.
        messages.onContextItemSelected(new RoboMenuItem(R.id.edit) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
            }
        });
        answer(0, null);
        // Row 1's subject in the detail shows that the row from the menu info was opened, not the
        // first row.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MessageDetail") != null
                && "Pool party on Saturday".equals(((TextView) main.findViewById(R.id.txt_subject)).getText().toString()));
    }
}
