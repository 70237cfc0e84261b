/*
 * Shows the grid of activities and records which one the user picks, so that the detail screen can
 * build itself from static TorlezaClass state. onCreateView binds miact, calls ConsultaActivities
 * and wires grid taps. A tap first runs fijarposition, which copies columns of the shared cursor
 * TorlezaClass.myrsactivity into static fields, and then swaps in ActivitiesDetailFragment. The
 * amenities button hands off to onlistviewActivities. The velo overlay and the remote background
 * work the same way as on the detail screen. A long-click listener opens a context menu built from
 * R.menu.context_menu.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ActivitiesFragment extends Fragment {
    View view;
    private Handler handler;
    private ProgressDialog dialog;
    private CoordinatorLayout mConstraintLayout;
    private ConstraintLayout velo;
    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);

        void onButton1Click(View view, int position);

        void onButton2Click(View view, int position);
    }
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    private GridView gvActivities;
    public String categoryID;
    Button btn_events,btn_ameneties;

    /**
     * Wherever this listener is attached, it selects the row and then registers the fragment's
     * root view for a context menu and opens that menu. Returning true consumes the long press.
     */
    private AdapterView.OnItemLongClickListener listContentOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            fijarposition(position);
            registerForContextMenu(view);
            getActivity().openContextMenu(view);
            return true;
        }
    };

    /**
     * Moves the shared cursor TorlezaClass.myrsactivity to the row and copies its columns into
     * static fields that later screens read. A position of -1 means the first row, yet myposact
     * still records -1.
     */
    private void fijarposition(int position) {

        if (position == -1) {
            TorlezaClass.myrsactivity.moveToFirst();
        } else {
            TorlezaClass.myrsactivity.moveToPosition(position);
        }
        TorlezaClass.myposact = position;
        Cursor myrsactivity = TorlezaClass.myrsactivity;
        // Column layout read here: 0 type ID, 1 activity ID, 2 name, 3 uses-waiver, 5
        // waiver-signed, 6 waiver-additional-info, 7 uses-acknowledgement, 8 acknowledgement text.
        // Column 4 is not read, and the cursor needs at least nine columns.
        TorlezaClass.ActivityID = myrsactivity.getString(1);
        TorlezaClass.activityTypeID = myrsactivity.getString(0);
        TorlezaClass.Activity = myrsactivity.getString(2);
        String usesacknowledgement = myrsactivity.getString(7);
        String acknowledgement = myrsactivity.getString(8);

        String usesWaiver = myrsactivity.getString(3);
        String waiverSigned = myrsactivity.getString(5);
        String waiverAdditionalInfo = myrsactivity.getString(6);

        // Each flag is true only for the exact string "1", so "0", "true" or "" all give false. A
        // NULL column makes getString return null, and calling equals on it throws
        // NullPointerException.
        TorlezaClass.myusesAcknowledgement = usesacknowledgement.equals("1") ? true : false;
        TorlezaClass.myusesWaiver = usesWaiver.equals("1") ? true : false;
        TorlezaClass.mywaiverSigned = waiverSigned.equals("1") ? true : false;
        TorlezaClass.mywaiverAdditionalInfo = waiverAdditionalInfo.equals("1") ? true : false;


        TorlezaClass.acknowledgement = acknowledgement;



    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTorlezaClass.miact = getActivity();
        view = inflater.inflate(R.layout.activities_fragment, container, false);
        myTorlezaClass.ConsultaActivities();
        gvActivities = view.findViewById(R.id.gridActivities);
        // Records in shared static state which screen is currently shown.
        TorlezaClass.ModuloActivo="ActivitiesFragment";
        gvActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // The selection must be stored before the detail screen is swapped in, since that
                // screen builds itself from TorlezaClass state.
                fijarposition(position);
                // A detail fragment already registered under "ActivitiesDetail" is reused rather
                // than created again.
                replaceFragment(ActivitiesDetailFragment.class.getName(), "ActivitiesDetail");
            }
        });
        btn_ameneties = view.findViewById(R.id.btn_ameneties);

        btn_ameneties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTorlezaClass.onlistviewActivities();

            }
        });
        velo = view.findViewById(R.id.velo);

        // The overlay is hidden only when velo3Content is exactly "0".
        if ( TorlezaClass.velo3Content.equals("0") ) {
            velo.setVisibility(View.GONE);

        }else {
            velo.setVisibility(View.VISIBLE);
        }

        // This view is only a target for Picasso; on success its drawable becomes the container
        // background, and on error the layout's own background stays.
        ImageView img = new ImageView(getContext());
        mConstraintLayout = view.findViewById(R.id.container);

        Picasso.with( img.getContext()).load( TorlezaClass.PROJECT_URL + "mobile/graphics/backgrounds/" +
                TorlezaClass.background3Content)
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        mConstraintLayout.setBackground(img.getDrawable());
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onError() {

                    }
                });



        return view;
    }

    /**
     * Reuses a fragment registered under the tag, or else instantiates one by class name, then
     * replaces fragment_container without adding a back-stack entry.
     */
    private void replaceFragment(String className, String fragmentTag) {


        FragmentManager mfragmentManager = getActivity().getSupportFragmentManager();

        Fragment fragment = mfragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), className);
        }

        FragmentTransaction fragmentTransaction = mfragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);


        fragmentTransaction.commit();

    }
    /**
     * Inflates the same context_menu for every view registered with this fragment, including the
     * root view that the long-click listener registers.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);

    }


}
