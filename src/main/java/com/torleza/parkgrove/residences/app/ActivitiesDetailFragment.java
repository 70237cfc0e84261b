/*
 * Builds the detail screen for the activity chosen earlier, reading everything from static
 * TorlezaClass state rather than from fragment arguments. onCreateView inflates the layout, hides
 * the buttons and the reservations panel, loads a remote background, shows or hides the velo
 * overlay and calls ConsultaFacility. It then shows the reservation button only when
 * TorlezaClass.Activitie has entries. The reservation button swaps in the calendar screen through
 * replaceFragment. The documents button opens a facility document from
 * TorlezaClass.ldocuments_facility directly, or lets the user pick one from a dialog.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ActivitiesDetailFragment extends Fragment {
    View view;

    public static int  mypos = -1;
    LinearLayout lyreservations;

    private Handler handler;

    private ProgressDialog dialog;
    private ConstraintLayout velo;

    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);

        void onButton1Click(View view, int position);

        void onButton2Click(View view, int position);
    }
    /**
     * Per-fragment instance; its miact is pointed at the hosting activity before any instance
     * method such as ConsultaFacility is called on it.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();

    ListView lv;
    private CoordinatorLayout mConstraintLayout;


    Button btn_reservation,btn_documents;

    /**
     * Copies the position into the shared static TorlezaClass.mypos only when it is 0 or more, so
     * -1 leaves the earlier value in place.
     */
    private void fijarposition(int position) {
        if (position>-1) {
            TorlezaClass.mypos = position;
        }

    }
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTorlezaClass.miact = getActivity();


        view = inflater.inflate(R.layout.activitiesdetail_fragment, container, false);
        lv = view.findViewById(R.id.lv_reservation);
        // Records in shared static state which screen is currently shown.
        TorlezaClass.ModuloActivo="ActivitiesDetailFragment";

        // This view is never added to the layout; it only gives Picasso a target, and its drawable
        // is copied onto the container in onSuccess.
        ImageView img = new ImageView(getContext());
        mConstraintLayout = view.findViewById(R.id.container);

        btn_reservation = view.findViewById(R.id.btn_reservation);
        btn_reservation.setVisibility(View.GONE);
        btn_documents  = view.findViewById(R.id.btn_documents);
        btn_documents.setVisibility(View.GONE);
        lyreservations = view.findViewById(R.id.lyreservations);
        lyreservations.setVisibility(View.GONE);

        // The image URL is PROJECT_URL + "mobile/graphics/backgrounds/" + background3Content; for
        // example, "bg.jpg" loads PROJECT_URL followed by mobile/graphics/backgrounds/bg.jpg.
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
        velo = view.findViewById(R.id.velo);

        // The overlay is hidden only for the exact string "0"; any other value, including an empty
        // string, shows it.
        if ( TorlezaClass.velo3Content.equals("0") ) {
            velo.setVisibility(View.GONE);

        }else {
            velo.setVisibility(View.VISIBLE);
        }
        // Called before TorlezaClass.Activitie is checked below, so that check reads the state as
        // it stands after this call.
        myTorlezaClass.ConsultaFacility();

        btn_reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the tag "Calendar", so a calendar fragment already registered under that
                // tag is reused.
                replaceFragment(ActivitiesCalendarFragment.class.getName(), "Calendar");
            }
        });
        // The reservation button stays hidden when TorlezaClass.Activitie is empty.
        if ( TorlezaClass.Activitie.size()<1){
            btn_reservation.setVisibility(View.GONE);
        }else{ btn_reservation.setVisibility(View.VISIBLE);}
        btn_documents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one document opens at once without a dialog; any other count, including
                // zero, goes to the picker dialog.
                if (TorlezaClass.ldocuments_facility.size()==1){
                    String path = TorlezaClass.ldocuments_facility.get(0).get("path");
                    String archivo = TorlezaClass.ldocuments_facility.get(0).get("documentID");
                    // The extension includes the dot and comes from the last one in path. For
                    // example, path "files/menu.pdf" with documentID "42" opens PROJECT_URL +
                    // "graphics/activities/documents/42.pdf". A path with no dot makes lastIndexOf
                    // return -1, and substring(-1) throws StringIndexOutOfBoundsException.
                    String extension = path.substring ( path.lastIndexOf ( "." ) );
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(TorlezaClass.PROJECT_URL + "graphics/activities/documents/" +archivo+extension));
                    System.out.println ( "documents :"+TorlezaClass.PROJECT_URL + "graphics/activities/documents/" +archivo+extension );
                    startActivity(intent);
                }else {
                    LayoutInflater dialog = LayoutInflater.from(getContext());
                    View subView = dialog.inflate(R.layout.dialogdocuments, null);
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getContext());
                    MyAlertDialog.setView(subView);
                    MyAlertDialog.setCancelable(true);
                    final ListView lvdocuments_act = subView.findViewById(R.id.lvdocuments_act);
                    final Button btncan = subView.findViewById(R.id.btnCancel);
                    // Each map in ldocuments_facility is one row; its docID, documentName and
                    // description values fill the three text views in list_documents_activity.
                    SimpleAdapter adapter = new SimpleAdapter(getContext(), TorlezaClass.ldocuments_facility,
                            R.layout.list_documents_activity,
                            new String[]{"docID", "documentName", "description"},
                            new int[]{R.id.txt_docID, R.id.txt_documentName, R.id.txt_description});

                    adapter.setViewBinder(myViewBinder);
                    lvdocuments_act.setAdapter(adapter);
                    // Created before the listeners are attached so that the Cancel handler can
                    // close it through this final reference. Picking a document starts the viewer
                    // but leaves the dialog open.
                    final android.app.AlertDialog ad = MyAlertDialog.create();

                    btncan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ad.dismiss();
                        }
                    });

                    lvdocuments_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                            // The position indexes the same list the adapter displays, so each row
                            // maps to its own map of document fields.
                            String path = TorlezaClass.ldocuments_facility.get(position).get("path");
                            String archivo = TorlezaClass.ldocuments_facility.get(position).get("documentID");
                            String extension = path.substring ( path.lastIndexOf ( "." ) );
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(TorlezaClass.PROJECT_URL + "graphics/activities/documents/" +archivo+extension));
                            System.out.println ( "documents :"+TorlezaClass.PROJECT_URL + "graphics/activities/documents/" +archivo+extension );
                            startActivity(intent);


                        }
                    });
                    ad.show();
                }

            }
        });

        return view;
    }

    /**
     * Returns false for every view, so SimpleAdapter always falls back to its default binding and
     * the Button check changes nothing.
     */
    private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            if ((view instanceof Button)) return false;
            return false;
        }
    };

    /**
     * Reuses a fragment already registered under the tag, or else instantiates one by class name.
     * It then replaces the content of fragment_container. No back-stack entry is added, and commit
     * runs the change asynchronously.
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
     * Passes every call straight through to SimpleAdapter, so rows render exactly as they would
     * with a plain SimpleAdapter.
     */
    public class SpecialAdapter extends SimpleAdapter {
        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
}
