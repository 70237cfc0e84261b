/*
 * Shows a resident's account for one or more units by fetching account XML from the project server
 * and keeping each unit's figures as string maps in TorlezaClass.lunits and its transactions as
 * rows in the local TRANSACTIONS table. onCreateView binds the views, loads a background and an
 * icon, fills labels from consultaresource keys, installs a fresh spinner adapter in
 * TorlezaClass.units and wires the pay button and the spinner listener. Picking a unit runs
 * RequestTransactions, which rewrites the table and ends in viewinfo. viewinfo rebinds the
 * transaction list from that table through onlistviewtransactions and fills the detail rows for
 * the chosen unit. State is shared through TorlezaClass statics, so order matters: the views must
 * be bound before any request method runs, and myunitID must be set before the list is rebound.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds every view reference and the parsed values as instance state. The request methods write
 * straight into the views, so they can only run after onCreateView has bound them.
 */
public class AccountFragment extends Fragment {

    /**
     * Root inflated in onCreateView and returned to the framework; every findViewById in this
     * class goes through it.
     */
    View view;
    private ProgressDialog dialog;
    private Handler handler;
    /**
     * Unit whose transactions are listed. The spinner listener assigns it, and
     * onlistviewtransactions uses it as the only query argument, so the list depends on it being
     * set first.
     */
    public String myunitID;
    /**
     * Per-fragment helper used here for consultaresource, showalert, opendb and closedb and its
     * db2 handle. The static fields of TorlezaClass are shared more widely than this instance.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();

    ////// controles
    LinearLayout ly, linear;
    /**
     * Every path in this class that touches it sets it GONE: once at creation and again when a
     * request method settles the layout.
     */
    LinearLayout lyprogressbar;
    /**
     * Row holding the unit spinner; it is shown only when more than one account map is in lunits.
     */
    LinearLayout lyunits;
    ListView lv;
    private ConstraintLayout velo;
    Button btn_pay;
    /**
     * Static, so the reference outlives this instance and is replaced each time onCreateView runs.
     */
    private static Spinner sp_units;
    private CoordinatorLayout mConstraintLayout;

    TextView textView33;
    TextView AccountName;
    TextView BillingAddress;
    TextView AllowPay;
    TextView CurrentBalance;
    TextView Balance30;
    TextView Balance60;
    TextView Balance90;
    TextView Balance120;

    LinearLayout ly30, ly60, ly90, ly120, lyCurrentBalance, lyAllowPay, lyBillingAddress, lyBtnPay;
    ImageView icon;
    TextView lit_AccountInfo;
    TextView lit_AccountName;
    TextView lit_BillingAddress;
    TextView lit_AllowPay;
    TextView lit_CurrentBalance;
    TextView lit_Balance30;
    TextView lit_Balance60;
    TextView lit_Balance90;
    TextView lit_Balance120;
    TextView lit_NoInfoAvailable;
    TextView lit_PaymentHistory;

    private ProgressBar miprogress;

    String Name = "";
    /**
     * Overwritten by every account parsed in RequestAccount and RequestTransactions and also by
     * getJenarkAccountInfo, so it holds whichever address was built last.
     */
    String BillingA = "0";
    /**
     * Balance through Bal120 and Name are written only by getJenarkAccountInfo; the starting
     * values stand until that call finds both FirstName and Balance.
     */
    String Balance = "0";
    String BalCurr = "0";
    String Bal30 = "0";
    String Bal60 = "0";
    String Bal90 = "0";
    String Bal120 = "0";

    /**
     * Set from the first allowpay element by the two history methods; it keeps "no" when the
     * response has none.
     */
    String allowpay = "no";

    public static int mypos = -1;

    /**
     * Swaps the fragment container to the fragment with the given tag. It reuses the instance the
     * manager already holds under that tag and instantiates className only when there is none.
     * commit only schedules the transaction, so the switch happens after the click handler
     * returns.
     */
    private void replaceFragment(String className, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment =  Fragment.instantiate(getActivity(), className);
        }
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Rebinds the transaction list, then scans every parsed account for unitID and fills the
     * detail rows from the matching map. Maps built by the two request methods always carry every
     * key, defaulting to an empty string, so the equals calls below find a value for each key. If
     * several maps share the unitID, each is applied in list order and the last one decides what
     * is shown.
     */
    private void viewinfo(String unitID) {

        // Runs first so the list shows the TRANSACTIONS rows that RequestTransactions has just
        // written for myunitID.
        onlistviewtransactions();

        for (int i = 0; i < TorlezaClass.lunits.size(); i++) {
            String n1 = TorlezaClass.lunits.get(i).get("unitID");
            String n2 = TorlezaClass.lunits.get(i).get("unit");
            String n3 = TorlezaClass.lunits.get(i).get("legal");
            String n4 = TorlezaClass.lunits.get(i).get("currentBalance");
            String n5 = TorlezaClass.lunits.get(i).get("balance30");
            String n6 = TorlezaClass.lunits.get(i).get("balance60");
            String n7 = TorlezaClass.lunits.get(i).get("balance90");
            String n8 = TorlezaClass.lunits.get(i).get("balance120");
            String n9 = TorlezaClass.lunits.get(i).get("accountNumber");
            String n10 = TorlezaClass.lunits.get(i).get("block");
            String n11 = TorlezaClass.lunits.get(i).get("accountName");
            String n12 = TorlezaClass.lunits.get(i).get("BillingA");
            String n13 = TorlezaClass.lunits.get(i).get("allowPay");
            String n14 = TorlezaClass.lunits.get(i).get("payOnline");
            String n15 = TorlezaClass.lunits.get(i).get("URL");

            // The match uses the parameter, while the list above filters on the field myunitID.
            // The spinner path passes the same value to both.
            if (unitID.equals(n1)) {
                // A legal value of "0" shows the figures and "1000" swaps to the notice panel. Any
                // other value leaves the panels as the caller set them.
                if (n3.equals("0")) {

                    ly.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);

                    // " ,  " is what an all-empty billing address looks like
                    if (n12.equals(" ,  ")) {
                        lyBillingAddress.setVisibility(View.GONE);
                    } else {
                        lyBillingAddress.setVisibility(View.VISIBLE);
                        BillingAddress.setText(n12);
                    }

                    // Each amount row is hidden when its value came back empty, so an attribute
                    // missing from the XML hides the row rather than showing a blank.
                    if (n4.equals("")) {
                        lyCurrentBalance.setVisibility(View.GONE);
                    } else {
                        lyCurrentBalance.setVisibility(View.VISIBLE);
                        CurrentBalance.setText(n4);
                    }

                    // Only the exact string "no" hides the payment rows. An empty allowPay, which
                    // comes from a missing attribute, counts as allowed and shows the rows with an
                    // empty value.
                    if (n13.equals("no")) {
                        lyBtnPay.setVisibility(View.GONE);
                        lyAllowPay.setVisibility(View.GONE);
                    } else {
                        lyBtnPay.setVisibility(View.VISIBLE);
                        lyAllowPay.setVisibility(View.VISIBLE);
                        AllowPay.setText(TorlezaClass.ucFirst(n13));
                        // The pay button's click handler reads this static, so it must point at
                        // the unit currently shown.
                        TorlezaClass.myURL = n15;
                        if (n15.length() == 0) {
                            btn_pay.setVisibility(View.GONE);
                        } else {
                            btn_pay.setVisibility(View.VISIBLE);
                        }
                    }

                    AccountName.setText(n11);

                    if (n5.equals("")) {
                        ly30.setVisibility(View.GONE);
                    } else {
                        ly30.setVisibility(View.VISIBLE);
                        Balance30.setText(n5);
                    }

                    if (n6.equals("")) {
                        ly60.setVisibility(View.GONE);
                    } else {
                        ly60.setVisibility(View.VISIBLE);
                        Balance60.setText(n6);
                    }

                    if (n7.equals("")) {
                        ly90.setVisibility(View.GONE);
                    } else {
                        ly90.setVisibility(View.VISIBLE);
                        Balance90.setText(n7);
                    }

                    if (n8.equals("")) {
                        ly120.setVisibility(View.GONE);
                    } else {
                        ly120.setVisibility(View.VISIBLE);
                        Balance120.setText(n8);
                    }

                    // Runs for every shown unit after the allowPay branch, so btn_pay's own
                    // visibility ends up following only whether a URL came back. When allowPay is
                    // "no", its container lyBtnPay still keeps it off screen.
                    TorlezaClass.myURL = n15;
                    if (n15.length() == 0) {
                        btn_pay.setVisibility(View.GONE);
                    } else {
                        btn_pay.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (n3.equals("1000")) {
                        linear.setVisibility(View.GONE);
                        ly.setVisibility(View.VISIBLE);
                        // Replaces the notice text set in onCreateView with a different resource
                        // entry for this case.
                        lit_NoInfoAvailable.setText(myTorlezaClass.consultaresource("4560"));
                    }
                }
            }
        }

    }

    /**
     * Downloads the account document for TorlezaClass.UserID and TorlezaClass.unitID. Each
     * unitAccount element becomes a map appended to TorlezaClass.lunits and a spinner entry in
     * TorlezaClass.units. The panel layout is then chosen from how many maps lunits holds. It
     * parses synchronously, sets view visibility directly and returns false on every path.
     */
    public boolean RequestAccount() {

        // Only the spinner adapter is emptied here. lunits is appended to, so maps from earlier
        // calls stay in the list and count toward the size checks below.
        TorlezaClass.units.clear();

        final String uUserID = TorlezaClass.UserID;
        final String uUnitID = TorlezaClass.unitID;

        // The IDs are concatenated as they are, without URL encoding.
        String urlAppendUserInfo = "?userID=" + uUserID + "&unitID=" + uUnitID;

        // No separator is added before "system/", so PROJECT_URL must end with a slash for the
        // path to join correctly.
        String urlRequestVisitors = TorlezaClass.PROJECT_URL + "system/getAccountInformation.aspx" + urlAppendUserInfo;

        System.out.println("urlRequestVisitors :" + urlRequestVisitors);

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // DocumentBuilder.parse given a String treats it as a URI, so this one call does both
            // the HTTP fetch and the parse; a failed download arrives as an IOException.
            Document document = documentBuilder.parse(urlRequestVisitors);
            Element rootElement = document.getDocumentElement();

            NodeList nodeList = rootElement.getElementsByTagName("unitAccount");
            for (int t = 0; t < nodeList.getLength(); t++) {
                Node node = nodeList.item(t);
                HashMap<String, String> item = new HashMap<String, String>();
                String n1 = "";
                String n2 = "";
                String n3 = "";
                String n4 = "";
                String n5 = "";
                String n6 = "";
                String n7 = "";
                String n8 = "";
                String n11 = "";
                String n12 = "";
                String billingCity = "";
                String billingState = "";
                String billingZip = "";
                String n13 = "";
                String n15 = "";

                // unitID and legal are attributes of the unitAccount element itself; a missing
                // attribute leaves the empty-string default.
                if (node.getAttributes().getNamedItem("unitID") != null)
                    n1 = node.getAttributes().getNamedItem("unitID").getNodeValue();
                if (node.getAttributes().getNamedItem("legal") != null)
                    n3 = node.getAttributes().getNamedItem("legal").getNodeValue();

                // The child fields are looked up across the whole document and taken by index t.
                // They line up with the t-th unitAccount only when every account carries exactly
                // one unit, accountInfo, accountName, billing, payment and URL element. A missing
                // element makes item(t) return null, and the chained call then throws a
                // NullPointerException that none of the catch clauses below handles.
                if (document.getElementsByTagName("unit").item(t).getFirstChild() != null)
                    n2 = document.getElementsByTagName("unit").item(t).getFirstChild().getNodeValue();

                if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("currentBalance") != null)
                    n4 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("currentBalance").getNodeValue();

                if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance30") != null)
                    n5 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance30").getNodeValue();

                if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance60") != null)
                    n6 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance60").getNodeValue();

                if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance90") != null)
                    n7 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance90").getNodeValue();

                if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance120") != null)
                    n8 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance120").getNodeValue();

                if (document.getElementsByTagName("accountName").item(t).getFirstChild() != null)
                    n11 = document.getElementsByTagName("accountName").item(t).getFirstChild().getNodeValue();

                if (document.getElementsByTagName("billingAddress").item(t).getFirstChild() != null)
                    n12 = document.getElementsByTagName("billingAddress").item(t).getFirstChild().getNodeValue();

                if (document.getElementsByTagName("billingCity").item(t).getFirstChild() != null)
                    billingCity = document.getElementsByTagName("billingCity").item(t).getFirstChild().getNodeValue();

                if (document.getElementsByTagName("billingSate").item(t).getFirstChild() != null)
                    billingState = document.getElementsByTagName("billingSate").item(t).getFirstChild().getNodeValue();

                if (document.getElementsByTagName("billingZip").item(t).getFirstChild() != null)
                    billingZip = document.getElementsByTagName("billingZip").item(t).getFirstChild().getNodeValue();

                if (document.getElementsByTagName("payment").item(t).getAttributes().getNamedItem("allowPay") != null)
                    n13 = document.getElementsByTagName("payment").item(t).getAttributes().getNamedItem("allowPay").getNodeValue();

                if (document.getElementsByTagName("URL").item(t).getFirstChild() != null)
                    n15 = document.getElementsByTagName("URL").item(t).getFirstChild().getNodeValue();

                // Example: address "A", city "B", state "C" and zip "D" give "A B, C D". With all
                // four empty, the result is the marker string that viewinfo tests for.
                BillingA = n12 + " " + billingCity + ", " + billingState + " " + billingZip;

                item.put("unitID", n1);
                item.put("unit", n2);
                item.put("legal", n3);
                item.put("currentBalance", n4);
                item.put("balance30", n5);
                item.put("balance60", n6);
                item.put("balance90", n7);
                item.put("balance120", n8);
                // accountNumber, block and payOnline are always empty here; they keep the map
                // shape that viewinfo reads key by key.
                item.put("accountNumber", "");
                item.put("block", "");
                item.put("accountName", n11);
                item.put("BillingA", BillingA);
                item.put("allowPay", n13);
                item.put("payOnline", "");
                item.put("URL", n15);

                // The same account feeds both lists in step: lunits keeps the full map, and units
                // gets a clsunits built from unitID and unit for the spinner.
                TorlezaClass.lunits.add(item);
                TorlezaClass.units.add(new TorlezaClass.clsunits(n1, n2));

            }

            // Zero maps show the notice panel. One map hides the spinner row and shows the
            // single-unit heading. Two or more show the spinner with its own heading. Example: a
            // first call whose response has two unitAccount elements makes lunits size 2 and takes
            // the last branch.
            if(TorlezaClass.lunits.size() == 0){

                lyprogressbar.setVisibility(View.GONE);
                ly.setVisibility(View.VISIBLE);
                linear.setVisibility(View.GONE);

            }else {
                if (TorlezaClass.lunits.size() == 1) {

                    textView33.setVisibility(View.GONE);
                    lit_AccountInfo.setVisibility(View.VISIBLE);
                    ly.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);
                    lyunits.setVisibility(View.GONE);

                    lyprogressbar.setVisibility(View.GONE);

                } else if (TorlezaClass.lunits.size() > 1) {

                    textView33.setVisibility(View.VISIBLE);
                    lit_AccountInfo.setVisibility(View.GONE);
                    lyunits.setVisibility(View.VISIBLE);

                    ly.setVisibility(View.GONE);

                    ly.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);

                    lyprogressbar.setVisibility(View.GONE);
                }
            }


        } catch (SAXParseException e) {
            // SAXParseException extends SAXException and MalformedURLException extends
            // IOException, so each subclass has to be caught before its parent for this to
            // compile. Only a malformed document or an I/O failure raises the alert; the other
            // failures are just printed.
            e.printStackTrace();
            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "Your account could not be loaded, please try again");
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "Your account could not be loaded, please try again");
        }
        // Returns false whether or not any accounts were found, so callers learn the outcome from
        // lunits and the panels.
        return false;

    }


    /**
     * Refetches the same account document for the given unitID and rewrites the local TRANSACTIONS
     * table with that unit's entry elements. It adds the unit's map to lunits unless an equal one
     * is already there, then sets the panel layout as RequestAccount does. It finishes by calling
     * viewinfo so the list and detail rows show the new data. Every failure is only printed, and
     * the result is always false.
     */
    public boolean  RequestTransactions(String unitID) {

        TorlezaClass.ltransactions.clear();

        final String uUserID = TorlezaClass.UserID;
        final String uUnitID = unitID;

        String urlAppendUserInfo = "?userID=" + uUserID + "&unitID=" + uUnitID;

        String urlRequestVisitors = TorlezaClass.PROJECT_URL + "system/getAccountInformation.aspx" + urlAppendUserInfo;

        System.out.println("urlRequestVisitors :" + urlRequestVisitors);


        try {

            // The table is emptied before the fetch. If parsing throws, the old rows are already
            // gone and viewinfo is not reached to rebind the list.
            myTorlezaClass.opendb();

            myTorlezaClass.db2.execSQL("DELETE FROM TRANSACTIONS");

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(urlRequestVisitors);
            Element rootElement = document.getDocumentElement();

            NodeList nodeList = rootElement.getElementsByTagName("unitAccount");
            for (int t = 0; t < nodeList.getLength(); t++) {

                Node node = nodeList.item(t);
                HashMap<String, String> item = new HashMap<String, String>();
                String n1 = "";
                String n2 = "";
                String n3 = "";
                String n4 = "";
                String n5 = "";
                String n6 = "";
                String n7 = "";
                String n8 = "";
                String n11 = "";
                String n12 = "";
                String billingCity = "";
                String billingState = "";
                String billingZip = "";
                String n13 = "";
                String n15 = "";

                if (node.getAttributes().getNamedItem("unitID") != null)
                    n1 = node.getAttributes().getNamedItem("unitID").getNodeValue();


                // Only the account whose unitID matches is read. t still advances past the others,
                // so the document-wide index lookups below stay aligned.
                if (n1.equals(unitID)) {

                        if (node.getAttributes().getNamedItem("legal") != null)
                            n3 = node.getAttributes().getNamedItem("legal").getNodeValue();

                        if (document.getElementsByTagName("unit").item(t).getFirstChild() != null)
                            n2 = document.getElementsByTagName("unit").item(t).getFirstChild().getNodeValue();

                        if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("currentBalance") != null)
                            n4 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("currentBalance").getNodeValue();

                        if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance30") != null)
                            n5 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance30").getNodeValue();

                        if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance60") != null)
                            n6 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance60").getNodeValue();

                        if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance90") != null)
                            n7 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance90").getNodeValue();

                        if (document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance120") != null)
                            n8 = document.getElementsByTagName("accountInfo").item(t).getAttributes().getNamedItem("balance120").getNodeValue();

                        if (document.getElementsByTagName("accountName").item(t).getFirstChild() != null)
                            n11 = document.getElementsByTagName("accountName").item(t).getFirstChild().getNodeValue();

                        if (document.getElementsByTagName("billingAddress").item(t).getFirstChild() != null)
                            n12 = document.getElementsByTagName("billingAddress").item(t).getFirstChild().getNodeValue();

                        if (document.getElementsByTagName("billingCity").item(t).getFirstChild() != null)
                            billingCity = document.getElementsByTagName("billingCity").item(t).getFirstChild().getNodeValue();

                        if (document.getElementsByTagName("billingSate").item(t).getFirstChild() != null)
                            billingState = document.getElementsByTagName("billingSate").item(t).getFirstChild().getNodeValue();

                        if (document.getElementsByTagName("billingZip").item(t).getFirstChild() != null)
                            billingZip = document.getElementsByTagName("billingZip").item(t).getFirstChild().getNodeValue();

                        if (document.getElementsByTagName("payment").item(t).getAttributes().getNamedItem("allowPay") != null)
                            n13 = document.getElementsByTagName("payment").item(t).getAttributes().getNamedItem("allowPay").getNodeValue();

                        if (document.getElementsByTagName("URL").item(t).getFirstChild() != null)
                            n15 = document.getElementsByTagName("URL").item(t).getFirstChild().getNodeValue();

                        BillingA = n12 + " " + billingCity + ", " + billingState + " " + billingZip;

                        item.put("unitID", n1);
                        item.put("unit", n2);
                        item.put("legal", n3);
                        item.put("currentBalance", n4);
                        item.put("balance30", n5);
                        item.put("balance60", n6);
                        item.put("balance90", n7);
                        item.put("balance120", n8);
                        item.put("accountNumber", "");
                        item.put("block", "");
                        item.put("accountName", n11);
                        item.put("BillingA", BillingA);
                        item.put("allowPay", n13);
                        item.put("payOnline", "");
                        item.put("URL", n15);

                        // HashMap equality compares every key and value. A fresh map equal to a
                        // stored one is dropped, while a map for the same unit with any changed
                        // figure is added as a further entry.
                        if (!TorlezaClass.lunits.contains(item)) TorlezaClass.lunits.add(item);

                        // Unlike the fields above, entry elements are searched inside this
                        // unitAccount element, so they cannot be mixed up with another account's.
                        NodeList transacciones = ((Element) node).getElementsByTagName("entry");

                        // Declared outside the loop, so an entry lacking a date, amount or
                        // description reuses the previous entry's value for that column.
                        String amount = "";
                        String date = "";
                        String description = "";
                        for (int z = 0; z < transacciones.getLength(); z++) {
                                Element fstElmnt = (Element) transacciones.item(z);

                                NodeList date2 = fstElmnt.getElementsByTagName("date");
                                Element date3 = (Element) date2.item(0);
                                // The reformatting below needs a date of at least eight
                                // characters. A shorter one, including the empty starting value
                                // when the first entry has no date element, throws
                                // StringIndexOutOfBoundsException, which the catch clauses do not
                                // cover.
                                if (date3 != null) {
                                    date = TorlezaClass.getCharacterDataFromElement(date3);
                                }

                                // yyyyMMdd -> MM/dd/yyyy
                                date = date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + date.substring(0, 4);

                                NodeList amount2 = fstElmnt.getElementsByTagName("amount");
                                Element amount3 = (Element) amount2.item(0);
                                if (amount3 != null) {
                                    amount = TorlezaClass.getCharacterDataFromElement(amount3);
                                }

                                NodeList description2 = fstElmnt.getElementsByTagName("description");
                                Element description3 = (Element) description2.item(0);
                                if (description3 != null) {
                                    description = TorlezaClass.getCharacterDataFromElement(description3);
                                }

                            // Each row stores its position z within this account's entries as ID,
                            // and onlistviewtransactions sorts on ID to keep the server's order.
                            ContentValues c = new ContentValues();
                            c.put("ID", z);
                            c.put("unitID", n1);
                            c.put("date", date);
                            c.put("amount", amount);
                            c.put("description", description);
                            myTorlezaClass.db2.insert("TRANSACTIONS", null, c);

                        }

                    }

                }

            // Same layout choice as in RequestAccount. Because lunits is only appended to, the
            // count includes maps left from earlier calls.
            if(TorlezaClass.lunits.size() == 0){

                lyprogressbar.setVisibility(View.GONE);
                ly.setVisibility(View.VISIBLE);
                linear.setVisibility(View.GONE);

            }else {
                if (TorlezaClass.lunits.size() == 1) {

                    textView33.setVisibility(View.GONE);
                    lit_AccountInfo.setVisibility(View.VISIBLE);
                    ly.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);
                    lyunits.setVisibility(View.GONE);

                    lyprogressbar.setVisibility(View.GONE);

                } else if (TorlezaClass.lunits.size() > 1) {

                    textView33.setVisibility(View.VISIBLE);
                    lit_AccountInfo.setVisibility(View.GONE);
                    lyunits.setVisibility(View.VISIBLE);

                    ly.setVisibility(View.GONE);

                    ly.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);

                    lyprogressbar.setVisibility(View.GONE);
                }
            }
            // the unit's own view has the last word: a unit whose figures are withheld shows the notice
            viewinfo(unitID);


        } catch (SAXParseException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Fetches the account document for TorlezaClass.UserID and unitID, stores the first allowpay
     * value in allowpay, and rebuilds TorlezaClass.ltransactions with one map per Transaction
     * element. Parse and network errors are thrown to the caller, not caught.
     */
    public boolean getAccountHistory() throws IOException, ParserConfigurationException, SAXException {

        TorlezaClass.ltransactions.clear();

        String urlRequestMessage = TorlezaClass.PROJECT_URL + "system/getAccountInformation.aspx?userID=" + TorlezaClass.UserID + "&unitID=" + TorlezaClass.unitID;
        System.out.println("url getAccountHistory :" + urlRequestMessage);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(urlRequestMessage);
        Element rootElement = document.getDocumentElement();

        // Only the element's presence is checked. An empty allowpay element has no first child, so
        // the chained getNodeValue call throws a NullPointerException.
        if (document.getElementsByTagName("allowpay").item(0)!= null)
            allowpay = document.getElementsByTagName("allowpay").item(0).getFirstChild().getNodeValue();

        NodeList nodeList = rootElement.getElementsByTagName("Transaction");

        // Declared outside the loop, so a transaction missing a field repeats the previous
        // transaction's value for it.
        String tran_date = "";
        String tran_type = "";
        String charge_code = "";
        String charge_desc = "";
        String amount = "";
        for (int t = 0; t < nodeList.getLength(); t++) {

            // As in RequestAccount, the field tags are matched across the whole document by index
            // t. They line up only when every Transaction has exactly one of each and no other
            // element uses those names.
            if (document.getElementsByTagName("tran_date").item(t).getFirstChild() != null)
                tran_date = document.getElementsByTagName("tran_date").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("tran_type").item(t).getFirstChild() != null)
                tran_type = document.getElementsByTagName("tran_type").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("charge_code").item(t).getFirstChild() != null)
                charge_code = document.getElementsByTagName("charge_code").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("charge_desc").item(t).getFirstChild() != null)
                charge_desc = document.getElementsByTagName("charge_desc").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("amount").item(t).getFirstChild() != null)
                amount = document.getElementsByTagName("amount").item(t).getFirstChild().getNodeValue();

            HashMap<String, String> item = new HashMap<String, String>();
            item.put("tran_date", tran_date);
            item.put("tran_type", tran_type);
            item.put("charge_code", charge_code);
            item.put("charge_desc", charge_desc);
            item.put("amount", amount);

            TorlezaClass.ltransactions.add(item);
        }
        // Returns false on success; failures reach the caller as exceptions.
        return false;
    }

    /**
     * Does the same parse as getAccountHistory, but against the jenark module's AllAccountInfo
     * action for TorlezaClass.unitID, with no user ID in the query. It finishes by rebinding the
     * payment list through onlistviewtransactions.
     */
    public boolean getJenarkAccountHistory() throws IOException, ParserConfigurationException, SAXException {

        TorlezaClass.ltransactions.clear();

        String urlRequestMessage = String.format("%smodules/jenark/jenark.aspx?fAction=AllAccountInfo&vllUnitID=%s", TorlezaClass.PROJECT_URL, TorlezaClass.unitID);
        System.out.println("url getJenarkAccountHistory :" + urlRequestMessage);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(urlRequestMessage);
        Element rootElement = document.getDocumentElement();

        if (document.getElementsByTagName("allowpay").item(0)!= null)
            allowpay = document.getElementsByTagName("allowpay").item(0).getFirstChild().getNodeValue();

        NodeList nodeList = rootElement.getElementsByTagName("Transaction");

        String tran_date = "";
        String tran_type = "";
        String charge_code = "";
        String charge_desc = "";
        String amount = "";
        for (int t = 0; t < nodeList.getLength(); t++) {

            if (document.getElementsByTagName("tran_date").item(t).getFirstChild() != null)
                tran_date = document.getElementsByTagName("tran_date").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("tran_type").item(t).getFirstChild() != null)
                tran_type = document.getElementsByTagName("tran_type").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("charge_code").item(t).getFirstChild() != null)
                charge_code = document.getElementsByTagName("charge_code").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("charge_desc").item(t).getFirstChild() != null)
                charge_desc = document.getElementsByTagName("charge_desc").item(t).getFirstChild().getNodeValue();

            if (document.getElementsByTagName("amount").item(t).getFirstChild() != null)
                amount = document.getElementsByTagName("amount").item(t).getFirstChild().getNodeValue();

            HashMap<String, String> item = new HashMap<String, String>();
            item.put("tran_date", tran_date);
            item.put("tran_type", tran_type);
            item.put("charge_code", charge_code);
            item.put("charge_desc", charge_desc);
            item.put("amount", amount);

            TorlezaClass.ltransactions.add(item);
        }

        // The list is bound from the TRANSACTIONS table for myunitID, not from the ltransactions
        // maps filled above.
        onlistviewtransactions();

        return false;
    }

    /**
     * Fetches the ExportAccountAging action for TorlezaClass.unitID. When the document has both
     * FirstName and Balance, it copies the owner name, billing address and aging balances into
     * this fragment's string fields; otherwise those fields keep their earlier values. It touches
     * no view.
     */
    public boolean getJenarkAccountInfo() throws IOException, ParserConfigurationException, SAXException {

        String urlRequestMessage = String.format("%smodules/jenark/jenark.aspx?fAction=ExportAccountAging&vllUnitID=%s", TorlezaClass.PROJECT_URL, TorlezaClass.unitID);
        System.out.println("url getJenarkAccountInfo :" + urlRequestMessage);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(urlRequestMessage);

        // The guard checks only FirstName and Balance. Every other tag read below must exist and
        // have text, or the chained getFirstChild().getNodeValue() throws a NullPointerException
        // to the caller.
        if (document.getElementsByTagName("FirstName").item(0)!= null && document.getElementsByTagName("Balance").item(0) != null) {

            String FirstName = document.getElementsByTagName("FirstName").item(0).getFirstChild().getNodeValue();
            String LastName = document.getElementsByTagName("LastName").item(0).getFirstChild().getNodeValue();
            String Address = document.getElementsByTagName("Address").item(0).getFirstChild().getNodeValue();
            String City = document.getElementsByTagName("City").item(0).getFirstChild().getNodeValue();
            String State = document.getElementsByTagName("State").item(0).getFirstChild().getNodeValue();
            String Zip = document.getElementsByTagName("Zip").item(0).getFirstChild().getNodeValue();

            // Built the same way as in the request methods: Address, City, State and Zip give
            // "Address City, State Zip".
            BillingA = Address + " " + City + ", " + State + " " + Zip;

            Balance = document.getElementsByTagName("Balance").item(0).getFirstChild().getNodeValue();
            BalCurr = document.getElementsByTagName("BalCurr").item(0).getFirstChild().getNodeValue();
            Bal30 = document.getElementsByTagName("Bal30").item(0).getFirstChild().getNodeValue();
            Bal60 = document.getElementsByTagName("Bal60").item(0).getFirstChild().getNodeValue();
            Bal90 = document.getElementsByTagName("Bal90").item(0).getFirstChild().getNodeValue();
            Bal120 = document.getElementsByTagName("Bal120").item(0).getFirstChild().getNodeValue();

            Name = FirstName + " " + LastName;
        }

        return false;
    }

    /**
     * Inflates the layout, binds the views and starts two image loads. It also fills the label
     * text, installs an empty spinner adapter, calls iniciarproceso(46) and wires the pay button
     * and spinner. The detail and notice panels start hidden, and only the request methods reveal
     * them.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Assigned first, ahead of every consultaresource and iniciarproceso call below.
        myTorlezaClass.miact =  this.getActivity();
        view = inflater.inflate(R.layout.account_fragment, container, false);

        lv = (ListView) view.findViewById(R.id.lv_payments);
        ly = (LinearLayout) view.findViewById(R.id.lynotification);
        lyunits = (LinearLayout) view.findViewById(R.id.lyunits);
        linear = (LinearLayout) view.findViewById(R.id.linear);
        lyprogressbar = (LinearLayout) view.findViewById(R.id.lyprogressbar);
        lyBtnPay = (LinearLayout) view.findViewById(R.id.lyBtnPay);
        ly30 = (LinearLayout) view.findViewById(R.id.ly30);
        ly60 = (LinearLayout) view.findViewById(R.id.ly60);
        ly90 = (LinearLayout) view.findViewById(R.id.ly90);
        ly120 = (LinearLayout) view.findViewById(R.id.ly120);
        lyCurrentBalance = (LinearLayout) view.findViewById(R.id.lyCurrentBalance);
        lyAllowPay = (LinearLayout) view.findViewById(R.id.lyAllowPay);
        lyBillingAddress = (LinearLayout) view.findViewById(R.id.lyBillingAddress);
        icon = (ImageView) view.findViewById(R.id.imageView4);

        final ImageView img = new ImageView(getContext());
        mConstraintLayout  = (CoordinatorLayout) view.findViewById(R.id.container);
        TorlezaClass.ModuloActivo = "MyAccountFragment";

        // Picasso loads into an ImageView that is never attached and serves only as a target. On
        // success its drawable becomes the container's background; on error the layout's own
        // background stays.
        String path = String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL,TorlezaClass.background3Content);
        Picasso.with(img.getContext()).load(path).into(img, new Callback() {
            @Override
            public void onSuccess() {
                mConstraintLayout.setBackground(img.getDrawable());
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {
            }
        });

        // Both panels and the progress row start hidden until a request method decides which to
        // show.
        ly.setVisibility(View.GONE);
        linear.setVisibility(View.GONE);
        lyprogressbar.setVisibility(View.GONE);

        lit_AccountInfo = (TextView) view.findViewById(R.id.lit_AccountInfo);
        lit_AccountName = (TextView) view.findViewById(R.id.lit_AccountName);
        AccountName = (TextView) view.findViewById(R.id.AccountName);
        lit_BillingAddress = (TextView) view.findViewById(R.id.lit_BillingAddress);
        BillingAddress = (TextView) view.findViewById(R.id.BillingAddress);
        lit_AllowPay = (TextView) view.findViewById(R.id.lit_AllowPay);
        AllowPay = (TextView) view.findViewById(R.id.AllowPay);
        lit_CurrentBalance = (TextView) view.findViewById(R.id.lit_CurrentBalance);
        CurrentBalance = (TextView) view.findViewById(R.id.CurrentBalance);
        btn_pay = (Button) view.findViewById(R.id.btn_Pay);

        lit_Balance30 = (TextView) view.findViewById(R.id.lit_Balance30);
        Balance30 = (TextView) view.findViewById(R.id.Balance30);
        lit_Balance60 = (TextView) view.findViewById(R.id.lit_Balance60);
        Balance60 = (TextView) view.findViewById(R.id.Balance60);
        lit_Balance90 = (TextView) view.findViewById(R.id.lit_Balance90);
        Balance90 = (TextView) view.findViewById(R.id.Balance90);
        lit_Balance120 = (TextView) view.findViewById(R.id.lit_Balance120);
        Balance120 = (TextView) view.findViewById(R.id.Balance120);
        lit_NoInfoAvailable = (TextView) view.findViewById(R.id.lit_NoInfoAvailable);
        lit_PaymentHistory = (TextView) view.findViewById(R.id.lit_PaymentHistory);

        textView33 = (TextView) view.findViewById(R.id.textView33);
        miprogress = (ProgressBar) view.findViewById(R.id.progressBar);
        velo = (ConstraintLayout) view.findViewById(R.id.velo);

        // velo is shown for any velo3Content other than exactly "0", including an empty string.
        if (TorlezaClass.velo3Content.equals("0")) {
            velo.setVisibility(View.GONE);
        } else {
            velo.setVisibility(View.VISIBLE);
        }

        String iconName = "";
        // Finds the first menu entry whose Target is accountInformation.aspx and keeps the Icon
        // text after its first space. Example: "x y" gives "y". With no space, indexOf returns -1,
        // so the substring starts at 0 and keeps the whole string. With no matching entry,
        // iconName stays empty and the request asks for ".png" plus the query.
        for (int i = 0; i < TorlezaClass.lmenu2.size(); i++) {
            if (TorlezaClass.lmenu2.get(i).get("Target").equals("accountInformation.aspx")) {
                iconName = TorlezaClass.lmenu2.get(i).get("Icon");
                iconName = iconName.substring(iconName.indexOf(" ") + 1);
                break;
            }
        }

        // Uses the same unattached target as the background load. The loaded icon is set as the
        // background of imageView4, not as its image.
        final ImageView img2 = new ImageView(getContext());

        String path2 = String.format("%smobile/graphics/buttons_80x80/%s", TorlezaClass.PROJECT_URL, iconName + ".png?flag=now()");
        System.out.println("urlIconMessage : " + path2);
        Picasso.with(img2.getContext()).load(path2).into(img2, new Callback() {
            @Override
            public void onSuccess() {
                icon.setBackground(img2.getDrawable());
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {
            }
        });

        // The balance value views get the same text as their labels here, and viewinfo replaces it
        // with amounts when they are present.
        textView33.setText(myTorlezaClass.consultaresource("1165"));
        // <UNIT> is replaced by "Unit # " plus TorlezaClass.unit, so unit "12" gives "Unit # 12"
        // in the heading.
        lit_AccountInfo.setText(myTorlezaClass.consultaresource("3724").replace("<UNIT>", "Unit # " + TorlezaClass.unit));
        lit_AccountName.setText(myTorlezaClass.consultaresource("2873"));
        Balance30.setText(myTorlezaClass.consultaresource("1157"));
        Balance60.setText(myTorlezaClass.consultaresource("1158"));
        Balance90.setText(myTorlezaClass.consultaresource("1159"));
        Balance120.setText(myTorlezaClass.consultaresource("1160"));

        lit_BillingAddress.setText(myTorlezaClass.consultaresource("4530"));
        lit_AllowPay.setText(myTorlezaClass.consultaresource("4531"));
        // <BALANCEDATE> becomes getMonth(), getDay() and getYear() joined by slashes, in that
        // order.
        lit_CurrentBalance.setText(myTorlezaClass.consultaresource("1156").replace("<BALANCEDATE>", myTorlezaClass.getMonth() + "/" + myTorlezaClass.getDay() + "/" + myTorlezaClass.getYear()));
        lit_Balance30.setText(myTorlezaClass.consultaresource("1157"));
        lit_Balance60.setText(myTorlezaClass.consultaresource("1158"));
        lit_Balance90.setText(myTorlezaClass.consultaresource("1159"));
        lit_Balance120.setText(myTorlezaClass.consultaresource("1160"));
        lit_NoInfoAvailable.setText(myTorlezaClass.consultaresource("4533"));
        lit_PaymentHistory.setText(myTorlezaClass.consultaresource("1161").toUpperCase());

        sp_units = (Spinner) view.findViewById(R.id.sp_units);
        // A new adapter replaces the shared one each time the view is created. RequestAccount
        // clears and fills this same object, so it must run after this line to feed the spinner.
        TorlezaClass.units = new ArrayAdapter<>(getContext(), R.layout.textview_spinner);
        sp_units.setAdapter(TorlezaClass.units);

        myTorlezaClass.iniciarproceso(46);

        // accion para el btnpago
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The browser fragment receives its target through statics. Target takes the URL
                // that viewinfo last stored in myURL, so the button opens the payment page for the
                // unit shown most recently.
                TorlezaClass.NivelMenu = "3";
                TorlezaClass.Target = TorlezaClass.myURL;
                TorlezaClass.Home = false;
                replaceFragment(BrowserFragment.class.getName(), "Browser");
            }
        });

        // Registered last; from here on, each selection change calls RequestTransactions.
        sp_units.setOnItemSelectedListener(myOnItemSelectedListener);

        return view;
    }

    /**
     * Returns false for every view, so SimpleAdapter keeps its default binding.
     */
    private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {
            if (view instanceof Button) {}

            return false;
        }

    };

    /**
     * Returns false for every column, leaving SimpleCursorAdapter's default text binding in place.
     */
    private SimpleCursorAdapter.ViewBinder myViewBinder2 = new SimpleCursorAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

            return false;
        }

    };

    // listener para el spinner de unidades
    private AdapterView.OnItemSelectedListener myOnItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int pos, long arg3) {

                    // Positions reported for a selection are zero or more, so the check passes
                    // every call. The selected entry's value becomes myunitID before
                    // RequestTransactions runs, because the list query in onlistviewtransactions
                    // reads the field, not the argument.
                    if (pos > -1) {
                        myunitID = ((TorlezaClass.clsunits) sp_units.getSelectedItem()).getValue();
                        RequestTransactions(myunitID);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };

    /**
     * Queries TRANSACTIONS for myunitID in ID order and binds date, amount and description to the
     * three text views of each list row. unitID is aliased as _id because CursorAdapter requires a
     * column with that name, so every row for one unit shares the same _id. The cursor is kept in
     * TorlezaClass.myrs and handed to the adapter, which reads rows from it while the list is
     * shown.
     */
    public void onlistviewtransactions(){

        String urlAppendUserInfo = String.format("Select unitID as _id, date, amount,  description from TRANSACTIONS where unitID =? order by ID asc");

        myTorlezaClass.opendb();

        TorlezaClass.myrs = myTorlezaClass.db2.rawQuery(urlAppendUserInfo, new String[]{myunitID});
        final SimpleCursorAdapter myPayments = new SimpleCursorAdapter(getContext(), R.layout.list_transactions, TorlezaClass.myrs, new String[]{"date", "amount", "description"}, new int[]{R.id.txt_date, R.id.txt_amount, R.id.txt_desc});
        lv.setAdapter(myPayments);

        myTorlezaClass.closedb();
    }

    /**
     * Passes every call through to SimpleAdapter; getView returns the parent's row unchanged.
     */
    public class SpecialAdapter extends SimpleAdapter {

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            return view;
        }
    }

    /**
     * Callbacks for a tap on a card and on two buttons, each receiving the tapped view and its
     * list position.
     */
    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);
        void onButton1Click(View view, int position);
        void onButton2Click(View view, int position);
    }

}
