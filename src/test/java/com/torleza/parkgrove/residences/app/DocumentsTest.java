/*
 * Checks the documents screen: the category spinner, drilling into a sub-category, opening a PDF
 * and searching, all against the portal's document data. The list reloads asynchronously after
 * each selection, click or search. shows therefore polls the list until its names, read from
 * cursor column 2, equal the expected ones in order.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends PortalTest {

    /** The names listed, once they are the given ones. */
    static void shows(ListView list, String... names) {
        // A null adapter counts as an empty list, so shows(list) with no names waits for an empty
        // or unset list.
        List<String> expected = List.of(names), shown = new ArrayList<>();
        waitFor(() -> {
            shown.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                shown.add(((Cursor) list.getAdapter().getItem(i)).getString(2));
            }
            return shown.equals(expected);
        });
    }

    @Test
    public void listsByCategoryDrillsDownOpensAndSearches() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        open(main, "documents", "Documents");
        ListView list = main.findViewById(R.id.lv_documents);
        Spinner categories = main.findViewById(R.id.sp_categorias);
        shows(list, "Pet Registration", "Move-in Form", "Pool Hours", "House Rules");
        assertEquals("[All, Building Rules, Forms]", String.valueOf(List.of(categoryNames(categories))));

        // Passes false for animate; by the spinner names checked above, position 2 is Forms and
        // position 1 is Building Rules.
        categories.setSelection(2, false);
        shows(list, "Pet Registration", "Move-in Form");
        categories.setSelection(1, false);
        shows(list, "House Rules", "Pool and Gym");
        // Position 1 under Building Rules is Pool and Gym. Clicking it lists its one document
        // instead of opening a file, and position 0 is then Pool Hours, whose click opens its PDF.
        list.performItemClick(null, 1, 0);
        shows(list, "Pool Hours");
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(TorlezaClass.PROJECT_URL + "graphics/1/302.pdf", view.getDataString());

        // The search runs on the click that follows the typed text; the first click comes before
        // any text is typed.
        main.findViewById(R.id.imb_search).performClick();
        ((EditText) main.findViewById(R.id.edtxtbusqueda)).setText("form");
        main.findViewById(R.id.imb_search).performClick();
        shows(list, "Move-in Form");
        ((EditText) main.findViewById(R.id.edtxtbusqueda)).setText("lease");
        main.findViewById(R.id.imb_search).performClick();
        shows(list);
        // An empty result must also raise an alert with this message.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("There are no documents matching this search criteria!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    private static String[] categoryNames(Spinner spinner) {
        String[] names = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = spinner.getAdapter().getItem(i).toString();
        return names;
    }
}
