/*
 * Signs residents into the portal through the PortalTest helpers and checks the account screen
 * against the data the portal serves: balances, billing address, payments and the unit picker. The
 * Pay button is expected to open a "Browser" fragment and to set TorlezaClass.Target to the
 * payment page for unit 158. A unit whose figures are withheld shows a notice in place of the
 * account details.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends PortalTest {

    @Test
    public void showsMyUnitsBalancesAndPaymentsAndPays() {
        ExampleActivity main = signIn("jdoe", "grove2024");
        View v = open(main, "myaccount", "AccountFragment").getView();
        // The figures shown on first open are those of jdoe's first unit, whose ID 158 the Pay
        // assertion below uses.
        assertEquals("$350.00", text(v, R.id.CurrentBalance));
        assertEquals("$175.00", text(v, R.id.Balance30));
        assertEquals("200 Park Grove Dr 4B Miami, FL 33133", text(v, R.id.BillingAddress));
        ListView payments = v.findViewById(R.id.lv_payments);
        assertEquals(3, payments.getAdapter().getCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lyunits).getVisibility());
        v.findViewById(R.id.btn_Pay).performClick();
        // The Browser fragment is added asynchronously, so Target is read only after it appears.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Browser") != null);
        assertEquals(portal.url() + "payment.aspx?unitID=158", TorlezaClass.Target);
    }

    @Test
    public void aPickedUnitShowsItsOwnBalancesAndPayments() {
        View v = open(signIn("jdoe", "grove2024"), "myaccount", "AccountFragment").getView();
        Spinner units = v.findViewById(R.id.sp_units);
        assertEquals(2, units.getAdapter().getCount());
        // Choosing the second unit reloads the figures asynchronously, so the test waits on the
        // balance text before checking the rest. That unit has one payment and neither the 30-day
        // row nor the Pay button.
        units.setSelection(1);
        waitFor(() -> text(v, R.id.CurrentBalance).equals("$40.00"));
        assertEquals(1, ((ListView) v.findViewById(R.id.lv_payments)).getAdapter().getCount());
        assertEquals(View.GONE, v.findViewById(R.id.ly30).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.lyBtnPay).getVisibility());
    }

    @Test
    public void aUnitWhoseFiguresAreWithheldShowsTheNoticeAndNoPay() {
        // kchen's unit is the one whose figures are withheld.
        View v = open(signIn("kchen", "cedar88"), "myaccount", "AccountFragment").getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.lynotification).getVisibility());
        assertEquals("The account information of this unit is not available for legal reasons", text(v, R.id.lit_NoInfoAvailable));
        assertEquals(View.GONE, v.findViewById(R.id.linear).getVisibility());
    }
}
