/*
 * Shows the resident's packages from the local PACKAGES table, one status at a time, and lets the
 * user switch between the two lists. onCreateView inflates the layout and hooks up the list, the
 * buttons and two Picasso image loads that take their URLs from static TorlezaClass fields. The
 * status toggle then calls onlistviewpackages, which opens the database, queries it and swaps the
 * list adapter. The dial button, the velo panel and the images all depend on static TorlezaClass
 * state.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PackagesFragment extends Fragment {

    private Handler handler;
    /**
     * Holds "0" or "1" and is passed as the type filter of the SQL query; the toggle button flips
     * it.
     */
    String type="0";
    public String categoryID;

    ImageView icon;
    ListView lv;
    LinearLayout ly;
    private ProgressDialog dialog;
    private CoordinatorLayout mConstraintLayout;
    private ConstraintLayout velo;

    View view;
    Button btn_packages,btn_call;

    private TorlezaClass myTorlezaClass=new TorlezaClass();


    public interface OnItemTouchListener {

        void onCardViewTap(View view, int position);
        void onButton1Click(View view, int position);
        void onButton2Click(View view, int position);
    }
    private void fijarposition(int position){

        // A negative position leaves the previously stored TorlezaClass.myposdoc unchanged.
        if (position > -1) {
            TorlezaClass.myposdoc=position;
        }
    }
    /**
     * Reuses a fragment already registered under tag, or else builds one from the class name in
     * crFragment, then puts it in fragment_container; commit only schedules the swap, so it runs
     * asynchronously.
     */
    private void replaceFragment(String crFragment, String tag) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment mFragment = fragmentManager.findFragmentByTag(tag);
        if (mFragment == null) {
            mFragment = Fragment.instantiate(getActivity(), crFragment);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, mFragment, tag);

        fragmentTransaction.commit();
    }
    /**
     * Builds the menu from R.menu.context_menu for any view registered by registerForContextMenu,
     * which here is the package list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        myTorlezaClass.miact=getActivity();
        view= inflater.inflate(R.layout.packages_fragment, container, false);
        lv = (ListView) view.findViewById(R.id.lv_packages);

        TorlezaClass.ModuloActivo="PackagesFragment";


        // Runs only after miact has been given the current activity at the top of onCreateView.
        myTorlezaClass.iniciarproceso(13);

        ly= (LinearLayout) view.findViewById(R.id.lynotification);
        icon=(ImageView) view.findViewById(R.id.imageView4);

        // icon name of the "packages" menu entry, without its prefix
        String iconm="";
        // Takes the first lmenu entry whose Target is "packages" and keeps the part of its Icon
        // after the first space, so "fa truck" becomes "truck". If Icon has no space, indexOf
        // gives -1 and substring(0) keeps the whole string; if no entry matches, iconm stays
        // empty.
        for(int i=0;i<TorlezaClass.lmenu.size();i++){
            if(TorlezaClass.lmenu.get(i).get("Target").equals("packages")){
                iconm =TorlezaClass.lmenu.get(i).get("Icon");
                iconm=iconm.substring(iconm.indexOf(" ")+1);
                break;
            }
        }

        // Used only as an offscreen Picasso target; on success its drawable becomes the background
        // of the visible icon.
        final ImageView iconView = new ImageView(getContext());
        // For iconm "truck" this gives PROJECT_URL +
        // "mobile/graphics/buttons_80x80/truck.png?flag=now()"; the "now()" is literal text in the
        // query string, not a call.
        String urlIconMessage = String.format("%smobile/graphics/buttons_80x80/%s", TorlezaClass.PROJECT_URL, iconm+".png?flag=now()");
        System.out.println("urlIconMessage : "+urlIconMessage);
        Picasso.with(iconView.getContext())
                .load(String.format("%smobile/graphics/buttons_80x80/%s", TorlezaClass.PROJECT_URL, iconm+".png?flag=now()"))
                .into(iconView, new Callback() {
            @Override
            public void onSuccess() {
                icon.setBackground(iconView.getDrawable());

            }

            // On a failed load the icon keeps whatever background it already had.
            @Override   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onError() {

            }
        });


        btn_packages=(Button) view.findViewById(R.id.btn_packages);
        btn_packages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the status first and then reloads the list, so the query always uses the
                // new value. The label then names the other list, for example "View Delivered"
                // while type is "0".
                if(type.equals("0")){
                    type="1";
                }else
                {
                    type="0";
                }
                onlistviewpackages(type);
                if(type.equals("0")){
                    btn_packages.setText("View Delivered");
                }else
                    btn_packages.setText("View Pending");

            }
        });

        btn_call= (Button) view.findViewById(R.id.btn_call);

        // The button shows only for a phone made of digits only, so "5551234" shows it and
        // "555-1234" or "" hides it.
        if(TorlezaClass.myPhone.length()>0 && TorlezaClass.myPhone.matches("[0-9]+")) {
            btn_call.setVisibility(View.VISIBLE);
        }else
        {
            btn_call.setVisibility(View.GONE);
        }

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to start the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel: "+TorlezaClass.myPhone));
                startActivity(intent);
            }
        });

        velo= (ConstraintLayout) view.findViewById(R.id.velo);
        // The velo panel is hidden only when velo3Content is exactly "0"; any other value shows
        // it.
        if(TorlezaClass.velo3Content.equals("0")) {
            velo.setVisibility(View.GONE);

        }else
            velo.setVisibility(View.VISIBLE);

        final ImageView imageView = new ImageView(getContext());
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
        // Loads background3Content the same way as the icon and, on success, sets it as the
        // background of the container.
        Picasso.with(imageView.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL, TorlezaClass.background3Content))
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        mConstraintLayout.setBackground(imageView.getDrawable());
                    }
                    @Override  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onError() {

                    }
                });


        // A long press on the list then opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        return view;

    }
    /**
     * Opens the database and reads one status's rows, newest ID first. It shows the empty notice
     * when there are no rows and binds the rows to the list. fromm is aliased to _id because
     * SimpleCursorAdapter requires a column named _id.
     */
    public void onlistviewpackages(String type){

        String sql;
        myTorlezaClass.opendb();
        if(type.equals("0")){
            sql=String.format("Select fromm as _id,courier,deliveredDate from PACKAGES where type='0' order by ID desc");
        }else
        {

            sql=String.format("Select fromm as _id,courier,deliveredDate from PACKAGES where type='1' order by ID desc");

        }
        Cursor  c = myTorlezaClass.db2.rawQuery(sql, null);
        // Both branches do the same thing: the notice ly is visible only when the query returns
        // zero rows.
        if(type.equals("0")){
            if(  c.getCount()>0 ) {

                ly.setVisibility(View.GONE);
            }else {
                ly.setVisibility(View.VISIBLE);
            }

        }else
        {
            if(  c.getCount()>0 ) {
                ly.setVisibility(View.GONE);
            }else {
                ly.setVisibility(View.VISIBLE);
            }
        }

        // Fills each list_packages row by column, mapping _id (sender) to txt_from, courier to
        // txt_via and deliveredDate to txt_deliveredOn.
        SimpleCursorAdapter  sca = new SimpleCursorAdapter(getContext(), R.layout.list_packages,c,
                new String[]{"_id","courier","deliveredDate"},
                new int[]{R.id.txt_from,R.id.txt_via,R.id.txt_deliveredOn});

        // Finds the list through the activity rather than lv, so it only works once this
        // fragment's view is attached.
        ListView cmpview=(( ListView)getActivity().findViewById(R.id.lv_packages));
        // The replaced list's cursor is read no more once the new one is set.
        Cursor replaced = cmpview.getAdapter() == null ? null : ((SimpleCursorAdapter) cmpview.getAdapter()).getCursor();
        cmpview.setAdapter(sca);
        if (replaced != null) replaced.close();
        myTorlezaClass.closedb();

    }
}
