/*
 * Robolectric tests of maintenance requests: creating one with a service, with a photo from the
 * gallery or a cancelled camera shot, through the acknowledgement and waiver dialogs, then viewing
 * and editing the saved request. newRequest() signs in and fills the new request form. tap()
 * answers the custom dialogs that follow Submit. saved() waits for the list to grow from 2 to 3
 * rows before reading the new row from the portal. Which dialogs appear depends on the service
 * picked and on seeded portal data, and each test checks the rows that result.
 */
package com.torleza.parkgrove.residences.app;

import static com.torleza.parkgrove.residences.app.MessagesTest.listed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends PortalTest {

    /** Signs in, opens My requests and its new request screen, and picks the service at that position once listed. */
    static ExampleActivity newRequest(int service) {
        ExampleActivity main = signIn("jdoe", "grove2024");
        // The seed gives this user two requests, so a third row later marks the new one.
        listed(open(main, "maintenance", "maintenance"), R.id.lv_maintenance, 2);
        main.findViewById(R.id.btn_newRequest).performClick();
        // The service spinner fills from a background load, and three services are seeded.
        waitFor(() -> main.findViewById(R.id.spservices) != null && ((Spinner) main.findViewById(R.id.spservices)).getCount() == 3);
        ((Spinner) main.findViewById(R.id.spservices)).setSelection(service, false);
        // Runs anything the selection posted to the main looper before the note is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.edt_email)).setText("Dishwasher does not drain");
        return main;
    }

    /** Taps the button of that id in the dialog shown last, after typing the text into the field of that id (0: none). */
    static void tap(int button, int field, String text) {
        // Unlike MessagesTest.answer, this does not cast the dialog to AlertDialog and finds the
        // button by id, which fits dialogs with their own layout.
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (field != 0) ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
    }

    static Map<String, String> saved(ExampleActivity main) {
        listed(shown(main, "maintenance"), R.id.lv_maintenance, 3);
        // The row is matched by user and note. The edit test later reads the note from this same
        // map and expects it to hold the edited text.
        return portal.first("requests", "userID", "101", "note", "Dishwasher does not drain");
    }

    @Test
    public void savesARequestWithItsPhotoAndWaiverAndShowsIt() throws Exception {
        ExampleActivity main = newRequest(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lydate).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.btnUpload).performClick();
        tap(R.id.btnGallery, 0, null);
        File photo = new File(main.getCacheDir(), "sink.jpg");
        // Four known bytes are written so the stored photo can be compared byte for byte.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answering the gallery pick with RESULT_OK and the file's URI adds one photo to the
        // static list.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, TorlezaClass.lphotos.size());

        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals("A technician will enter your unit during business hours.",
                ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.txt_acknowledgement)).getText().toString());
        tap(R.id.btnAccept, 0, null);
        // The first Accept closes the acknowledgement, and the second accepts the waiver after the
        // signature is typed.
        tap(R.id.btnAccept, R.id.txt_signature, "John Doe");
        Map<String, String> request = saved(main);
        // Spinner position 1 is saved as service ID 2, while the last test shows position 0 saved
        // as ID 1.
        assertEquals("2", request.get("serviceID"));
        assertEquals("Open", request.get("status"));
        // The photo is stored base64-encoded and decodes back to the four bytes written.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Base64.getDecoder().decode(portal.first("requestPhotos", "requestID", request.get("requestID")).get("photo")));
        assertEquals("John Doe", portal.first("waivers", "requestID", request.get("requestID")).get("signature"));

        ((ListView) main.findViewById(R.id.lv_maintenance)).performItemClick(null, 0, 0);
        // Tapping the first row opens the RequestEdit fragment, which fills its fields after
        // loading.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RequestEdit") != null && main.findViewById(R.id.txt_service) != null);
        assertEquals("Appliance Repair", ((TextView) main.findViewById(R.id.txt_service)).getText().toString());
        assertEquals("Open", ((TextView) main.findViewById(R.id.txt_status)).getText().toString());
        ((EditText) main.findViewById(R.id.txt_note)).setText("Dishwasher and sink");
        main.findViewById(R.id.btn_save).performClick();
        assertEquals("Dishwasher and sink", request.get("note"));
        main.findViewById(R.id.btn_photos).performClick();
        waitFor(() -> main.findViewById(R.id.lv_photos) != null && ((ListView) main.findViewById(R.id.lv_photos)).getAdapter() != null);
        assertEquals(1, ((ListView) main.findViewById(R.id.lv_photos)).getAdapter().getCount());
        main.findViewById(R.id.btn_back).performClick();
        // Back returns to the list fragment, found here under the tag Maintenance, still with
        // three rows.
        listed(shown(main, "Maintenance"), R.id.lv_maintenance, 3);
    }

    @Test
    public void aSignedWaiverIsNotAskedAgain() {
        // Map.of is immutable, so it is copied into a HashMap, as other tests change rows with
        // put. A waiver already on file for this user and service 2 leaves Submit with only the
        // acknowledgement to accept.
        portal.table("waivers").add(new HashMap<>(Map.of("userID", "101", "serviceID", "2")));
        ExampleActivity main = newRequest(1);
        main.findViewById(R.id.btnSubmit).performClick();
        tap(R.id.btnAccept, 0, null);
        // No waiver row is tied to the new request, since the waiver dialog was never shown.
        assertNull(portal.first("waivers", "requestID", saved(main).get("requestID")));
    }

    @Test
    public void noDueDateNoAcknowledgementAndACancelledShotLeaveNothing() {
        // This config row is set before sign-in, and the form then hides the due date layout.
        portal.first("config", "key", "WORKORDER_NO_DUEDATE").put("value", "1");
        ExampleActivity main = newRequest(0);
        assertEquals(View.GONE, main.findViewById(R.id.lydate).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.btnUpload).performClick();
        tap(R.id.btnCamera, 0, null);
        // The camera result comes back cancelled with no data, so no photo is added.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, TorlezaClass.lphotos.size());
        // For the service at position 0, Submit saves at once with no dialog to answer.
        main.findViewById(R.id.btnSubmit).performClick();
        Map<String, String> request = saved(main);
        assertEquals("1", request.get("serviceID"));
        // No photo row was stored for the request.
        assertNull(portal.first("requestPhotos", "requestID", request.get("requestID")));
    }
}
