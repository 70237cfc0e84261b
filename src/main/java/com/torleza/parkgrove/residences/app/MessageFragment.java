/*
 * Lists messages and lets the user open or delete one. onCreateView hands the activity to the
 * shared TorlezaClass, loads a remote background and the messaging menu icon, applies the velo
 * rule, runs step 14 and then wires the list. A tap calls fijarposition and swaps
 * MessageDetailFragment in under the tag "MessageDetail". A long press opens a context menu: its
 * edit item replays that tap, and its delete item selects the row and runs step 17. The chosen row
 * travels through TorlezaClass static fields (the myrsmessage cursor, pcli and messageID), which
 * is why fijarposition runs before each of these actions.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class MessageFragment extends Fragment {
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    ListView lv;
    String type = "0";
    View view;
    private Handler handler;
    private ProgressDialog dialog;
    public String categoryID;
    private ConstraintLayout velo;
    private CoordinatorLayout mConstraintLayout;
    Button btn_packages;
    ImageView icon;
    LinearLayout ly;

    /**
     * Both branches return false, so SimpleAdapter applies its default binding to every view,
     * Buttons included.
     */
    private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View v, Object d, String s) {
            if (v instanceof Button) {
                return false;
            } else {
                return false;
            }
        }
    };

    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);

        void onButton1Click(View view, int position);

        void onButton2Click(View view, int position);
    }

    /**
     * getView returns the row built by SimpleAdapter unchanged. Being an inner class, each adapter
     * instance keeps a reference to this fragment.
     */
    public class SpecialAdapter extends SimpleAdapter {
        public SpecialAdapter(Context context, List<HashMap<String, String>> data,
                              int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = super.getView(position, convertView, parent);
            return result;
        }
    }

    /**
     * Moves TorlezaClass.myrsmessage to the given row, or to the first row for -1. It then
     * stores the cursor position in pcli and column 0 in messageID. If the cursor cannot reach
     * that row, for example when it is empty or the position is out of range, getString(0) throws.
     */
    private void fijarposition(int position) {

        Cursor resultSet;
        int pos;

        // -1 stands for the first row; any other value is used directly as a cursor position.
        if (position == -1) {
            TorlezaClass.myrsmessage.moveToFirst();
        } else {
            TorlezaClass.myrsmessage.moveToPosition(position);
        }
        resultSet = TorlezaClass.myrsmessage;
        // pos is read back from the cursor rather than taken from the argument. A call with -1 on
        // a non-empty cursor therefore leaves pcli at 0, and a tap on row 3 leaves it at 3.
        pos = resultSet.getPosition();

        TorlezaClass.pcli = pos;

        TorlezaClass.messageID = resultSet.getString(0);
    }

    /**
     * Same tag-based reuse as in MessageDetailFragment. An instance still held under nameFragment
     * is put back; otherwise a new one is built from nameClass by reflection.
     */
    private void replaceFragment(String nameClass, String nameFragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment;

        Fragment oldFragment = fragmentManager.findFragmentByTag(nameFragment);

        if (oldFragment == null) {
            fragment = Fragment.instantiate(getActivity(), nameClass);
        } else {
            fragment = oldFragment;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, nameFragment);
        transaction.commit();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final AlertDialog.Builder builder;
        AlertDialog alert;
        // info holds the long-pressed row. Its position indexes both the list and, through
        // fijarposition, the myrsmessage cursor, so the two must list messages in the same order.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // Edit has no logic of its own: after confirmation it replays the item click at the
            // pressed position.
            case R.id.edit:
                builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure you want to modify?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Opens the pressed message, as a tap does.
                                        lv.performItemClick(null, info.position, 0);
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                alert = builder.create();
                alert.show();
                return true;
            // Delete first points the cursor at the pressed row, so step 17 runs with that row's
            // messageID and pcli rather than those left by an earlier tap.
            case R.id.delete:
                builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure you want to delete?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        fijarposition(info.position);
                                        myTorlezaClass.iniciarproceso(17);
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                alert = builder.create();
                alert.show();
                return true;
            default:
                // Items other than edit and delete go to the default handling, which returns
                // false.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Runs on long press because lv is registered at the end of onCreateView. The inflated menu
     * must contain the edit and delete ids handled above.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myTorlezaClass.miact = getActivity();

        view = inflater.inflate(R.layout.message_fragment, container, false);

        // lv is set here, before any listener or context-menu registration uses it.
        lv = (ListView) view.findViewById(R.id.lv_messages);

        final ImageView img = new ImageView(getContext());

        mConstraintLayout = view.findViewById(R.id.container);

        Picasso.with(img.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL, TorlezaClass.background3Content))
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

        this.ly = (LinearLayout) view.findViewById(R.id.lynotification);

        this.icon = (ImageView) view.findViewById(R.id.imageView4);

        String icono = "";

        // Takes the Icon of the first lmenu entry whose Target is "messaging" and keeps the text
        // after its first space, so "a b" becomes "b". With no space, indexOf gives -1 and the
        // whole value stays. If no entry matches, icono is unchanged and the file name is only the
        // suffix. Every entry checked before a match needs a Target, or equals throws.
        for (int i = 0; i < TorlezaClass.lmenu.size(); i++) {
            String target = TorlezaClass.lmenu.get(i).get("Target");
            if (target.equals("messaging")) {
                icono = TorlezaClass.lmenu.get(i).get("Icon");
                icono = icono.substring(icono.indexOf(" ") + 1);
                break;
            }
        }
        //Imagen de icono
        final ImageView img12 = new ImageView(getContext());

        // sr exists only for the log line. The load below builds the same URL again, with the
        // literal text "?flag=now()" after the file name.
        final String sr = String.format("%smobile/graphics/buttons_80x80/%s", TorlezaClass.PROJECT_URL, icono + ".png?flag=now()");
        System.out.println("urlIconMessage : " + sr);
        Picasso.with(img12.getContext())
                .load(String.format("%smobile/graphics/buttons_80x80/%s", TorlezaClass.PROJECT_URL, icono + ".png?flag=now()"))
                .into(img12, new Callback() {

                    // On success the icon view's background, not its image source, is replaced
                    // with the loaded drawable; on error it stays as laid out.
                    @Override
                    public void onSuccess() {
                        icon.setBackground(img12.getDrawable());
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onError() {
                    }
                });

        TorlezaClass.ModuloActivo = "MessageFragment";

        velo = (ConstraintLayout) view.findViewById(R.id.velo);

        // Same rule as the detail screen: velo is hidden only for the value "0".
        if (TorlezaClass.velo3Content.equals("0")) {
            velo.setVisibility(View.GONE);
        } else {
            velo.setVisibility(View.VISIBLE);
        }
        // Step 14 runs before the click and context-menu listeners are attached.
        myTorlezaClass.iniciarproceso(14);

        // fijarposition runs before replaceFragment, so the detail screen opens with the messageID
        // and pcli of the tapped row.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fijarposition(position);
                replaceFragment(MessageDetailFragment.class.getName(), "MessageDetail");
            }
        });
        // Without this call, a long press on lv would not open the context menu handled above.
        registerForContextMenu(lv);
        return view;
    }

}
