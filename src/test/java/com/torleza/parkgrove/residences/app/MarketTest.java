/*
 * Robolectric tests that sign in as a seeded resident, open the marketplace from the dashboard and
 * check its company grid, its tag list and the company detail screen against the portal's seed
 * data. market() sets the static tag selection and waits for the grid to fill. tapCompany() clicks
 * a grid cell and waits for the detail fragment. started() taps a detail button and takes the
 * intent that button launched. Each started() call takes one entry from the activity's queue of
 * started intents, so the taps must come in the order the assertions expect.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketTest extends PortalTest {

    /** Opens the marketplace, as a new start of the app would with no tag picked, and waits for its companies. */
    private static View market(ExampleActivity main) {
        // The tag fields are static, so they are set before the screen is opened rather than after
        // it has loaded.
        TorlezaClass.mytagID = "-1";
        TorlezaClass.mytag = "";
        View v = open(main, "marketplace", "market").getView();
        GridView grid = v.findViewById(R.id.gridMarket);
        // The companies arrive from a background call, so the grid's adapter is polled until it
        // has at least one row.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return v;
    }

    private static DetailMarketPlace tapCompany(ExampleActivity main, View market, int position) {
        GridView grid = market.findViewById(R.id.gridMarket);
        // A null view and id 0 are enough to fire the grid's item click listener for that
        // position.
        grid.performItemClick(null, position, 0);
        // The cast fails with a ClassCastException if the fragment shown under DetailMarket is of
        // another type.
        return (DetailMarketPlace) shown(main, "DetailMarket");
    }

    @Test
    public void listsTheCompaniesAndOpensAPromotion() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        View market = market(main);
        // The seed gives three companies for the grid and four rows for the tag list.
        assertEquals(3, ((GridView) market.findViewById(R.id.gridMarket)).getAdapter().getCount());
        assertEquals(4, ((RecyclerView) market.findViewById(R.id.recicler_market)).getAdapter().getItemCount());
        View detail = tapCompany(main, market, 0).getView();
        assertEquals("Bay Cafe", TorlezaClass.Company);
        assertEquals("Free coffee with any pastry", ((TextView) detail.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("Show your resident card", ((TextView) detail.findViewById(R.id.txtCondition)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.Button1).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ButtonCall).getVisibility());
        // The expected URL is built from the server's own base URL, so the check holds whatever
        // port the server was started on.
        assertEquals(portal.url() + "marketplace/offers/501.html", started(main, detail, R.id.Button1));
        // The address is percent-encoded: each space becomes %20 and the comma becomes %2C.
        assertEquals("http://maps.google.co.in/maps?q=310%20Grove%20Ave%2C%20Miami", started(main, detail, R.id.Button2));
        assertEquals("tel: 3055550401", started(main, detail, R.id.ButtonCall));
    }

    /** Taps the button and returns the data of the intent it started, checking that its action views or dials it. */
    private static String started(ExampleActivity main, View detail, int button) {
        detail.findViewById(button).performClick();
        // Each call takes the next started intent off the queue. If the button started nothing,
        // this returns null and the next line throws.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(button == R.id.ButtonCall ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void aTagListsOnlyTheCompaniesWithThatWholeTag() {
        View market = market(signIn("jdoe", "grove2024"));
        RecyclerView tags = market.findViewById(R.id.recicler_market);
        // A RecyclerView makes no child rows until it is measured and laid out. The fixed 2000 by
        // 200 size leaves room for at least the second row, which the next line clicks.
        tags.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 2000, 200);
        ((Button) tags.getChildAt(1).findViewById(R.id.btn)).performClick();
        assertEquals("Food", TorlezaClass.mytag);
        // tag 1 is not matched by the companies tagged 2,12
        assertEquals(1, ((GridView) market.findViewById(R.id.gridMarket)).getAdapter().getCount());
    }

    @Test
    public void aCompanyWithoutPromotionOpensItsDetail() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        View detail = tapCompany(main, market(main), 1).getView();
        assertEquals("Fix-It Handyman", TorlezaClass.Company);
        // This company has no promotion, so the offer and call buttons are gone and only the
        // second button is left.
        assertEquals(View.GONE, detail.findViewById(R.id.Button1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ButtonCall).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.Button2).getVisibility());
        assertEquals("https://fixit.example", started(main, detail, R.id.Button2));
    }
}
