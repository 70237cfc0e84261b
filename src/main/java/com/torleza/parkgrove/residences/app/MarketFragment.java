/*
 * Shows a community marketplace: a horizontal strip of tag buttons and a grid of company tiles,
 * both read from a local SQLite copy of data downloaded from the marketplace server.
 * getMarketPlace empties the TAGS and COMPANIES tables and fetches XML with Retrofit. On a
 * successful response it parses the XML with Simple XML, writes one row per tag and per company,
 * and re-queries both lists. The rows live in static cursors on TorlezaClass (myrstags,
 * myrsCompany), and the selected row's columns are copied into static TorlezaClass fields by the
 * fijarposition methods. Tapping a tag filters the grid by that tag. Tapping a company opens
 * DetailMarketPlace, which is given no arguments and reads the fields those methods set.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleza.parkgrove.residences.app.data.Globals;
import com.torleza.parkgrove.residences.app.entities.itemCompanies;
import com.torleza.parkgrove.residences.app.entities.itemPromotion;
import com.torleza.parkgrove.residences.app.entities.itemTags;
import com.torleza.parkgrove.residences.app.entities.mainMarket;

import jp.wasabeef.picasso.transformations.MaskTransformation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.StringReader;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * The lists never hold their own rows: every adapter reads TorlezaClass.myrstags or
 * TorlezaClass.myrsCompany, and onlistviewTags and onlistviewCompany close and replace those
 * cursors.
 */
public class MarketFragment extends Fragment {

    View view;
    ImageView search;
    ListView lv, lv_fav;
    EditText edtxtbusqueda;
    LinearLayout lyfav;
    GridView gvCompanies;
    ImageView settings;
    private ConstraintLayout velo;
    public  String categoryID;
    private Handler handler;
    private ProgressDialog dialog;
    Button btn_packages;
    private CoordinatorLayout mConstraintLayout;
    RecyclerView recyclerView;
    /**
     * Returning false tells SimpleCursorAdapter to apply its own default binding for every column.
     */
    private SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            return false;
        }
    };
    /**
     * Helper instance that supplies opendb, the db2 database, consultaresource and showalert;
     * onCreateView stores the activity in its miact field.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    String type = "0";

    /**
     * Seeks the shared company cursor (position -1 means the first row) and copies that row into
     * the TorlezaClass selection fields. The cursor must be open and the position in range; a
     * failed move leaves the cursor off a row and getString then throws.
     */
    private void fijarpositioncompany(int position){

        if (position == -1)

            TorlezaClass.myrsCompany.moveToFirst();

        else

            TorlezaClass.myrsCompany.moveToPosition(position);

        // Column indexes follow the SELECT order in onlistviewCompany: 0 companyID, 1 companyName,
        // 2 logo, 3 promotionID, 4 address, 5 zipCode, 6 telephone, 7 website. Reordering that
        // query changes what lands in each field.
        TorlezaClass.CompanyID   = TorlezaClass.myrsCompany.getString (0);
        TorlezaClass.CompanyLogo = TorlezaClass.myrsCompany.getString (2);
        TorlezaClass.promotionID = TorlezaClass.myrsCompany.getString (3);
        TorlezaClass.Company     = TorlezaClass.myrsCompany.getString (1);

        TorlezaClass.companyPhone   = TorlezaClass.myrsCompany.getString (6);
        TorlezaClass.companyAddress = TorlezaClass.myrsCompany.getString (4);
        TorlezaClass.companyZip     = TorlezaClass.myrsCompany.getString (5);
        TorlezaClass.companyWebsite = TorlezaClass.myrsCompany.getString (7);

    }

    /**
     * Same pattern for tags: index 0 is tagID (selected as _id) and index 1 is tag, from the query
     * in onlistviewTags. The values must be copied before onlistviewTags closes this cursor.
     */
    private void fijarpositiontag(int position){

        if (position == -1)

            TorlezaClass.myrstags.moveToFirst();

        else

            TorlezaClass.myrstags.moveToPosition(position);

        TorlezaClass.mytagID    = TorlezaClass.myrstags.getString (0);
        TorlezaClass.mytag      = TorlezaClass.myrstags.getString (1);

    }

    /**
     * Reuses a fragment already registered under fragmentTag; otherwise it creates one from the
     * class name, which needs a public no-argument constructor. The transaction is not added to
     * the back stack.
     */
    private void replaceFragment (String className, String fragmentTag) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {

            fragment = Fragment.instantiate(getActivity(), className);
        }

        // Replacing the container removes this fragment from it. The next view this fragment
        // creates runs onCreateView again and downloads the marketplace again.
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);

        fragmentTransaction.commit();

    }

    /**
     * The two DELETEs run synchronously before the request is sent. If the request then fails,
     * both tables stay empty until the next successful call. Retrofit on Android runs the
     * callbacks on the main thread, so the inserts and list refreshes below run there too.
     */
    public void getMarketPlace() {

        myTorlezaClass.opendb();

        myTorlezaClass.db2.execSQL("DELETE FROM TAGS");

        myTorlezaClass.db2.execSQL("DELETE FROM COMPANIES");

        String urlMarket = String.format("%sgetMarketplace.asp?communityID=%s",System.getProperty("market.url", "https://marketplace.community.example/"),TorlezaClass.PROJECT_ID);

        System.out.println("urlMarket: " + urlMarket);

        // The call takes the full URL and yields the raw body; the body is parsed here rather than
        // by a Retrofit converter.
        Call<ResponseBody> urlArray = Globals.restAPI.getReservationActivities(urlMarket);

        // This catch only sees exceptions thrown while enqueuing; errors inside the callbacks are
        // handled within them.
        try {

            urlArray.enqueue(new retrofit2.Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        // A response with a non-2xx status skips everything: no alert, and the
                        // lists are not refreshed over the emptied tables.
                        if (response.isSuccessful()) {

                            // string() reads the whole body into memory and closes it, so the body
                            // can be read only once.
                            String responseString = response.body().string();

                            StringReader reader = new StringReader(responseString);

                            // Passing strict=false lets the Persister skip XML elements and
                            // attributes that mainMarket does not map. The result replaces the
                            // previous one in Globals.
                            Globals.globalMainMarket = new Persister().read(mainMarket.class, reader, false);

                                // When the tag list is present, the synthetic "all" row (tagID
                                // "-1") is inserted before the server's tags. Without a tag list,
                                // no "all" row is written.
                                if (Globals.globalMainMarket.itemT != null) {

                                    ContentValues values2 = new ContentValues();

                                    values2.put("tagID", "-1");
                                    // The label is the text consultaresource returns for "4492".
                                    // SimpleCursorRecyclerAdapter compares button text against the
                                    // same text to highlight this row.
                                    values2.put("tag", myTorlezaClass.consultaresource("4492"));
                                    myTorlezaClass.db2.insert("TAGS", null, values2);

                                    for (itemTags ite : Globals.globalMainMarket.itemT) {

                                        ContentValues values = new ContentValues();

                                        // Tag ids are stored as text. onlistviewCompany matches
                                        // that text inside each company's comma-separated
                                        // companyTags.
                                        String mytagID = String.valueOf(ite.tagID);
                                        String tag = ite.tag;

                                        values.put("tagID", mytagID);
                                        values.put("tag", tag);

                                        myTorlezaClass.db2.insert("TAGS", null, values);

                                    }

                                }

                            if (Globals.globalMainMarket.itemC != null) {

                                for (itemCompanies itc : Globals.globalMainMarket.itemC) {

                                    ContentValues values3 = new ContentValues();

                                    String companyID   = String.valueOf(itc.companyID);
                                    String companyName = itc.companyName;
                                    String logo        = itc.logo;
                                    String address     = itc.address;
                                    String zipCode     = itc.zipCode;
                                    String telephone   = itc.telephone;
                                    String website     = itc.website;
                                    String owner       = itc.owner;
                                    String companyTags = itc.companyTags;

                                    List<itemPromotion> ittp = itc.itemP; {

                                        // All eleven promotion fields start as empty strings, so a
                                        // company with no promotions still gets a row, with "" in
                                        // every promotion column.
                                        String promotionID = "";
                                        String typeID      = "";
                                        String from        = "";
                                        String datePlaced  = "";
                                        String until       = "";
                                        String promotionName = "";
                                        String type        = "";
                                        String discount    = "";
                                        String condition   = "";
                                        String adInformation = "";
                                        String link        = "";

                                        // Only the last promotion of each company is stored
                                        if (itc.itemP != null) {

                                            // Each pass assigns all eleven fields from one
                                            // promotion, so the stored row never mixes fields from
                                            // different promotions.
                                            for (itemPromotion itp : itc.itemP) {


                                                promotionID  = itp.promotionID;
                                                typeID       = itp.typeID;
                                                from         = itp.from;
                                                datePlaced   = itp.datePlaced;
                                                until        = itp.until;
                                                promotionName = itp.promotionName;
                                                type         = itp.type;
                                                discount     = itp.discount;
                                                condition    = itp.condition;
                                                adInformation= itp.additionalInformation;
                                                link         = itp.link;


                                            }// for promos

                                        } // if promos validator null

                                        // If a put throws, the return leaves onResponse entirely.
                                        // Later companies are then not inserted and neither list
                                        // is refreshed, so the tables stay partly filled.
                                        try {

                                            values3.put("companyID", companyID);
                                            values3.put("companyName", companyName);
                                            values3.put("logo", logo);
                                            values3.put("address", address);
                                            values3.put("zipCode", zipCode);
                                            values3.put("telephone", telephone);
                                            values3.put("website", website);
                                            values3.put("owner", owner);
                                            values3.put("companyTags", companyTags);

                                            values3.put("promotionID", promotionID);
                                            values3.put("typeID", typeID);
                                            values3.put("fromm", from);
                                            values3.put("datePlaced", datePlaced);
                                            values3.put("until", until);

                                            values3.put("promotionName", promotionName);
                                            values3.put("type", type);
                                            values3.put("discount", discount);
                                            values3.put("condition", condition);
                                            values3.put("additionalInformation", adInformation);
                                            values3.put("link", link);

                                        }

                                        catch (Exception e) {

                                            e.printStackTrace();

                                            return;

                                        }

                                        // Writes one row per company. Rows whose eight displayed
                                        // columns are identical are folded into one by the GROUP
                                        // BY in onlistviewCompany.
                                        myTorlezaClass.db2.insert("COMPANIES", null, values3);

                                    } // variables promos

                                } // for companies

                            } // if companies

                            // Tags are re-queried before companies, so the tag strip is rebuilt
                            // before the grid is filtered by TorlezaClass.mytagID.
                            onlistviewTags();

                            onlistviewCompany();

                        } // Response satisfactory


                    }
                    catch (Exception err) {

                        // Any parse, database or UI error in the block above lands here; rows
                        // inserted before the error stay in the tables.
                        err.printStackTrace();
                        myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The marketplace could not be loaded, please try again");
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // Network and transport failures end here. The tables were already emptied and
                    // the lists are not refreshed.
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The marketplace could not be loaded, please try again");
                }
            });
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity is stored on the helper before anything else in this method runs.
        myTorlezaClass.miact = getActivity();

        // attachToRoot is false because the fragment host attaches the returned view itself.
        view = inflater.inflate(R.layout.market_fragment, container, false);

        gvCompanies = view.findViewById(R.id.gridMarket);

        // This ImageView is never added to the layout. It only serves as Picasso's target; on
        // success its drawable becomes the container's background.
        final ImageView img = new ImageView(getContext());

        mConstraintLayout = view.findViewById(R.id.container);

        // Example: PROJECT_URL followed by mobile/graphics/backgrounds/ and the background3Content
        // file name.
        String imageUrl = String.format("%smobile/graphics/backgrounds/%s",
                TorlezaClass.PROJECT_URL, TorlezaClass.background3Content);

        com.squareup.picasso.Picasso.with(img.getContext())
                .load(imageUrl)
                .into(img, new com.squareup.picasso.Callback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onSuccess() {

                        // On error nothing changes, so the container keeps the background set in
                        // the layout.
                        mConstraintLayout.setBackground(img.getDrawable());

                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onError() {

                    }

                });

        // Records in shared state that the marketplace screen is the active module.
        TorlezaClass.ModuloActivo = "MarketFragment";

        velo = view.findViewById(R.id.velo);

        // The overlay is hidden only when velo3Content is exactly "0" and shown for any other
        // value; a null value would throw here.
        if (TorlezaClass.velo3Content.equals("0")) {

            velo.setVisibility(View.GONE);

        } else {

            velo.setVisibility(View.VISIBLE);

        }

        LinearLayoutManager horizontalLayoutManager

                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = view.findViewById(R.id.recicler_market);

        // Declares that the strip's own size does not depend on how many tags the adapter holds.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(horizontalLayoutManager);

        // Returns as soon as the request is queued. The adapter below is built on whatever
        // myrstags holds now; a null cursor gives an empty strip. When the response arrives,
        // onlistviewTags replaces this adapter.
        getMarketPlace();

        SimpleCursorRecyclerAdapter mAdapter = new SimpleCursorRecyclerAdapter(getContext(),
                R.layout.list_market, TorlezaClass.myrstags,
                new String[] {"_id", "tag"},
                new int[] {R.id.txt_tagID, R.id.txt_tag});

        recyclerView.setAdapter(mAdapter);

        // The position indexes myrsCompany. The cursor is re-seeked here because
        // GridAdapter.getView moves it and overwrites the selection fields for every tile it
        // draws.
        gvCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {   @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                fijarpositioncompany(position);

                replaceFragment(DetailMarketPlace.class.getName(), "DetailMarket");

            }

        });

        return view;
    }

    // Getting all companies
    //----------------------------------------------------------------------------------------------
    public void onlistviewCompany() {

       // args stays null for the unfiltered query and holds the single LIKE pattern otherwise.
       String query;
       String[] args = null;

         // "-1" is the synthetic "all" tag added in getMarketPlace. It lists every company.
         // TorlezaClass.mytagID must be non-null before this runs.
         if (TorlezaClass.mytagID.equals("-1")) {

             query = String.format("Select companyID, companyName, logo, promotionID, address, zipCode, telephone, website from COMPANIES group by companyID, companyName, logo, promotionID, address, zipCode, telephone, website  order by companyName asc");

         } else {

             // companyTags is a comma-separated list of tag ids; only a whole id matches. GROUP BY
             // folds rows whose eight selected columns are identical.
             query = String.format("Select companyID, companyName, logo, promotionID, address, zipCode, telephone, website from COMPANIES where ',' || companyTags || ',' like ?  group by companyID, companyName, logo, promotionID, address, zipCode, telephone, website order by companyName asc");
             // Example: mytagID "7" gives "%,7,%". The companyTags "3,7,12" becomes ",3,7,12," and
             // matches; "17,70" becomes ",17,70," and does not match.
             args = new String[] {"%," + TorlezaClass.mytagID + ",%"};

         }

        // The helper opens the database again before each query, so db2 is ready even when this
        // runs from a click.
        myTorlezaClass.opendb();

        // The previous cursor is read no more: the grid reads the static one.
        if (TorlezaClass.myrsCompany != null) TorlezaClass.myrsCompany.close();

        // This cursor stays open as the grid's only data source; GridAdapter reads its count and
        // rows directly.
        TorlezaClass.myrsCompany = myTorlezaClass.db2.rawQuery(query, args);

        // A new adapter is set instead of notifying the old one, because GridAdapter keeps no
        // reference to the cursor.
        GridAdapter myGridAdapter = new GridAdapter(getContext());

        gvCompanies.setAdapter(myGridAdapter);

    }

    //----------------------------------------------------------------------------------------------
    //Taken all tags from database!!!!!!!!!!
    //----------------------------------------------------------------------------------------------

    public void onlistviewTags() {

        // tagID is aliased to _id because CursorRecyclerAdapter.init calls
        // getColumnIndexOrThrow("_id"). With no ORDER BY, rows come back in the order SQLite
        // returns them.
        String query;

            query = String.format("SELECT tagID as _id," +
                                  " tag FROM  TAGS");


        myTorlezaClass.opendb();

        // The previous cursor is read no more: its adapter is replaced below.
        if (TorlezaClass.myrstags != null) TorlezaClass.myrstags.close();

        TorlezaClass.myrstags = myTorlezaClass.db2.rawQuery(query, null);

        // The new adapter replaces the one built in onCreateView or on the previous refresh. The
        // RecyclerView is looked up through the activity, so the fragment must be attached.
        // Reached from onResponse, a null activity throws into that callback's catch.
        SimpleCursorRecyclerAdapter recyclerAdapter = new SimpleCursorRecyclerAdapter(getContext(), R.layout.list_market, TorlezaClass.myrstags,
                new String[] {"_id", "tag"},
                new int[] {R.id.txt_tagID, R.id.txt_tag});

        ((RecyclerView) getActivity().findViewById(R.id.recicler_market)).setAdapter(recyclerAdapter);

    }

    //----------------------------------------------------------------------------------------------
    //Adapter for Gridview of Companies taken from Database

    // inner class of grid view adapter to display images
    //----------------------------------------------------------------------------------------------
    public class GridAdapter extends BaseAdapter {
        private Context mContext;

        public GridAdapter(Context context) {
            mContext = context;
        }

        /**
         * The count comes from the static cursor, so myrsCompany must be non-null whenever the
         * grid lays out.
         */
        public int getCount()
        {
            return TorlezaClass.myrsCompany.getCount();
        }

        /**
         * No item objects or ids are exposed; the click listener works only from the position.
         */
        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds a tile by seeking the shared cursor, which also overwrites the TorlezaClass
         * selection fields as a side effect. convertView is reused when the grid passes one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_activities, null);}

                TextView textView = convertView.findViewById(R.id.listitemTextView1);
                ImageView gridImageView = convertView.findViewById(R.id.listitemImageView1);

                LinearLayout lyfondo = convertView.findViewById(R.id.lyfondo);

                fijarpositioncompany(position);

                textView.setText( TorlezaClass.Company);

                // The logo value is used as a complete URL, with no base prefix, unlike the
                // fallback below.
                String imageUrl = TorlezaClass.CompanyLogo;

                // Each bind creates a fresh offscreen target; the masked logo is applied to
                // lyfondo as a background, not shown in this ImageView.
                final ImageView img = new ImageView(getContext());

                // A recycled row drops the logo still loading for the company it showed before.
                if (lyfondo.getTag() != null) com.squareup.picasso.Picasso.with(img.getContext()).cancelRequest((ImageView) lyfondo.getTag());
                // Storing the target on the row lets the next bind of this recycled row cancel it.
                lyfondo.setTag(img);

                // Clips the loaded image to the shape of the rounded mask drawable.
                MaskTransformation transformation = new MaskTransformation(getContext(), R.drawable.rounded_convers_transformation); // Here's our custom clipping transformation

                com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.with(img.getContext())
                        .load(imageUrl);

                requestCreator.transform(transformation);

                requestCreator.into(img, new com.squareup.picasso.Callback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)

                    public void onSuccess() {

                        // lyfondo is the row's layout from this bind. The cancel above stops a
                        // stale load from landing on a row that has since been rebound.
                        lyfondo.setBackground(img.getDrawable());

                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onError() {

                        // Fall back to the placeholder image
                        final String imageUrl = String.format("%sgraphics/activities/imagena.jpg?flag=now()",
                                TorlezaClass.PROJECT_URL);

                        final ImageView img = new ImageView(getContext());
                        // Replaces the row's tag so that a later rebind cancels the fallback load
                        // instead of the failed one.
                        lyfondo.setTag(img);

                        MaskTransformation transformation = new MaskTransformation(getContext(), R.drawable.rounded_convers_transformation); // Here's our custom clipping transformation

                        com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.with(img.getContext())
                                .load(imageUrl);

                        requestCreator.transform(transformation);

                        requestCreator.into(img, new com.squareup.picasso.Callback() {
                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    public void onSuccess() {

                                        lyfondo.setBackground(img.getDrawable());

                                    }

                                    // If the fallback also fails, lyfondo keeps whatever
                                    // background it already had.
                                    @SuppressLint("NewApi")
                                    public void onError() {


                                    }

                                });

                    }

                });

            return convertView;

        }
    }

    /**
     * Adapts a Cursor to RecyclerView. mDataValid records whether a cursor is attached, and
     * mRowIDColumn is the index of its _id column, which supplies stable ids.
     */
    public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        protected Cursor mCursor;
        protected boolean mDataValid;
        protected int mRowIDColumn;

        /**
         * Accepts null, which gives an empty list. A non-null cursor without an _id column throws
         * IllegalArgumentException.
         */
        public CursorRecyclerAdapter(Cursor c) {
            init(c);
        }

        /**
         * Unlike swapCursor, this closes the previous cursor. swapCursor returns null when the
         * same cursor is passed, so that cursor is not closed.
         */
        public void changeCursor(Cursor cursor) {
            Cursor old = swapCursor(cursor);
            if (old != null) {
                old.close();
            }
        }

        public CharSequence convertToString(Cursor cursor) {
            return cursor == null ? "" : cursor.toString();
        }

        public abstract void onBindViewHolder(VH holder, Cursor cursor);

        public Cursor getCursor() {
            return mCursor;
        }

        /**
         * Reports zero rows while no cursor is attached.
         */
        @Override
        public int getItemCount() {
            if (mDataValid && mCursor != null) {
                return mCursor.getCount();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // getItemId moves the shared cursor as a side effect. The "all" tag row has _id "-1",
            // so getLong returns -1, the same value as RecyclerView.NO_ID.
            if (hasStableIds() && mDataValid && mCursor != null) {
                if (mCursor.moveToPosition(position)) {
                    return mCursor.getLong(mRowIDColumn);
                } else {
                    return RecyclerView.NO_ID;
                }
            } else {
                return RecyclerView.NO_ID;
            }
        }

        void init(Cursor c) {
            final boolean cursorPresent = c != null;
            mCursor = c;
            mDataValid = cursorPresent;
            mRowIDColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
            // setHasStableIds must run before RecyclerView registers an observer, or it throws.
            // Calling it from the constructor keeps it ahead of setAdapter.
            setHasStableIds(true);
        }

        /**
         * Moves the cursor to the bound position before delegating, so subclasses read the current
         * row without seeking.
         */
        @Override
        public final void onBindViewHolder(VH holder, int position) {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            onBindViewHolder(holder, mCursor);
        }

        /**
         * Returns the previous cursor without closing it; the caller decides whether to close it.
         * A non-null new cursor must have an _id column.
         */
        public Cursor swapCursor(Cursor newCursor) {
            if (newCursor == mCursor) {
                return null;
            }
            Cursor oldCursor = mCursor;
            mCursor = newCursor;
            if (newCursor != null) {
                mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
                mDataValid = true;
                notifyDataSetChanged();
            } else {
                mRowIDColumn = -1;
                mDataValid = false;
                notifyItemRangeRemoved(0, getItemCount());
            }
            return oldCursor;
        }

    }

    /**
     * Holds one TextView per target id. Every btns entry is looked up with R.id.btn, so all
     * entries refer to the same Button. Example: with two target ids, views[0] is txt_tagID,
     * views[1] is txt_tag, and btns[0] and btns[1] are the same view. A target that is not a
     * TextView throws ClassCastException.
     */
    class SimpleViewHolder extends RecyclerView.ViewHolder {


        public TextView[] views;
        public Button[] btns;

        public SimpleViewHolder(View itemView, int[] to) {
            super(itemView);

            views = new TextView[to.length];
            btns  = new Button  [to.length];

            for(int i = 0; i< to.length; i++){
                views[i] = (TextView) itemView.findViewById(to[i]);
                btns [i] = (Button) itemView.findViewById(R.id.btn);
            }

        }
    }

    /**
     * Maps cursor column names to view ids, in the style of SimpleCursorAdapter: column from[i] is
     * shown in view to[i].
     */
    public class SimpleCursorRecyclerAdapter extends CursorRecyclerAdapter<SimpleViewHolder> {

        private int mLayout;

        private int[] mTo;
        private String[] mOriginalFrom;

        private int[] mFrom;

        public SimpleCursorRecyclerAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(c);

            mLayout = layout;
            mTo = to;
            mOriginalFrom = from;

            findColumns(c, from);

        }

        /**
         * Resolves column names to indexes once per cursor and reuses the array when the count is
         * unchanged. Example: {"_id","tag"} on the tags query gives {0,1}. A null cursor clears
         * the mapping.
         */
        private void findColumns(Cursor c, String[] from) {
            if (c != null) {

                int i;
                int count = from.length;

                if (mFrom == null || mFrom.length != count) {
                    mFrom = new int[count];
                }
                for (i = 0; i < count; i++) {
                    mFrom[i] = c.getColumnIndexOrThrow(from[i]);
                }
            } else {
                mFrom = null;
            }
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder viewHolder, Cursor cursor) {

            // Each pass sets text view i and then restyles the one shared Button. The last pass
            // therefore decides the button's text, background and listener; for {"_id","tag"} that
            // pass is the tag name. The highlight tests read mytagID and mytag, which must be
            // non-null.
            int count       = mTo.length;
            int[] from      = mFrom;

            for (int i = 0; i < count; i++) {

                viewHolder.views[i].setText(cursor.getString(from[i]));

                // Highlight the currently selected tag

                if (TorlezaClass.mytagID.equals("-1") && cursor.getString(from[i]).equals(myTorlezaClass.consultaresource("4492"))){

                    // White background for the "all" button while no specific tag is chosen,
                    // matched on the label from consultaresource("4492").
                    viewHolder.btns[i].setBackgroundResource(R.drawable.esquinas_redondeadas_white);
                    viewHolder.btns[i].setText(cursor.getString(from[i]));

                } else if (TorlezaClass.mytag.equals(cursor.getString(from[i]))) {

                    viewHolder.btns[i].setBackgroundResource(R.drawable.esquinas_redondeadas_white);
                    viewHolder.btns[i].setText(cursor.getString(from[i]));

                } else {

                    // Bordered style for every tag other than the current selection.
                    viewHolder.btns[i].setBackgroundResource(R.drawable.esquinas_redondeadas_bordeblanco);
                    viewHolder.btns[i].setText(cursor.getString(from[i]));

                }

                    viewHolder.btns[i].setText(cursor.getString(from[i]));

                    // The position is captured at bind time and later indexes myrstags for the
                    // selection.
                    final int position = viewHolder.getAdapterPosition();

                viewHolder.btns[i].setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                    // Copies the tapped row before onlistviewTags closes this cursor; reversing
                    // these calls would read a closed cursor.
                    fijarpositiontag(position);

                    // Rebuilding the strip redraws every highlight for the new selection, and the
                    // refreshed grid shows only companies carrying the tapped tag.
                    onlistviewTags();

                    onlistviewCompany();

                    // The new adapter starts scrolled to the beginning, so the strip scrolls back
                    // to the tapped tag.
                    recyclerView.getLayoutManager().scrollToPosition(position);

                    }


                });

                }

            }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Passing parent supplies layout parameters; attachToRoot is false because
            // RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(mLayout, parent, false);

            SimpleViewHolder simplehole = new SimpleViewHolder(v, mTo);

            return simplehole;
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            // Column indexes are re-resolved before the base class notifies observers, so binds
            // triggered by that notify use the new cursor's indexes.
            findColumns(c, mOriginalFrom);
            return super.swapCursor(c);
        }

    }

    /**
     * A SimpleCursorAdapter for tag rows: super binds the columns, and a freshly created row also
     * gets a button showing the tag text that selects that tag when tapped.
     */
    public class SpecialAdapterTags extends SimpleCursorAdapter{

        public SpecialAdapterTags(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);

            // The button setup runs only when the row is first created. A recycled row keeps the
            // text and position from its first bind.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.list_visitors, null, true);
                final Integer finalPos = position;

                TextView txtPhoto = row.findViewById(R.id.txtphoto);
                Button btnContact = row.findViewById(R.id.btn);

                TextView txtname = row.findViewById(R.id.txt_tag);
                TextView txtid = row.findViewById(R.id.txt_tagID);

                btnContact.setText(txtname.getText().toString());

                btnContact.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Only copies the row into the selection fields; neither list is
                                // re-queried here.
                                fijarpositiontag(finalPos);

                    }

                });
            }

            return row;

        }

    }

    /**
     * Callback contract for two button taps and a card tap, each reporting the view and its
     * adapter position.
     */
    public interface OnItemTouchListener {
        void onButton1Click(View view, int position);

        void onButton2Click(View view, int position);

        void onCardViewTap(View view, int position);
    }

}
