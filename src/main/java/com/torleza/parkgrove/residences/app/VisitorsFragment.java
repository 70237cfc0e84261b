/*
 * Lists visitor rows from TorlezaClass.lvisitors and handles taps, long presses and swipes on
 * them. A tap or swipe moves the static cursor myrsvisitors to the row, copies its IDs into
 * TorlezaClass statics, then runs viewDatos to load the full record into myrsdetailvisitors. A tap
 * then shows AddVisitorFragment through replaceFragment, and a swipe runs iniciarproceso(11) and
 * then 8. onCreateView also loads a remote background and menu icon with Picasso and starts
 * iniciarproceso(8). visitorsonlistview binds lvisitors to rows through SpecialAdapter.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import swipe.SwipeDismissTouchListener;
import swipe.ListViewWrapper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the visitors held in TorlezaClass.lvisitors and opens AddVisitorFragment to add or edit
 * one. Selection is passed through static TorlezaClass fields, so they must be set before each
 * fragment switch.
 */
public class VisitorsFragment extends Fragment {
	ListView lv;
	/**
	 * Instance used for iniciarproceso, opendb and db2; onCreateView sets its miact before any of
	 * these run.
	 */
	private TorlezaClass myTorlezaClass = new TorlezaClass();
	Button btn_addVisitor;
	View view;
	/**
	 * Stays -1 until a row is long-pressed; only the long-press handler writes it here, and
	 * nothing in this class resets it.
	 */
	public static int mypos = -1;
	LinearLayout ly;
	ImageView icon;
	private CoordinatorLayout mConstraintLayout;
	private Handler handler;
	private ProgressDialog dialog;
	private ConstraintLayout velo;


	/**
	 * A position of -1 means no selection and leaves the previous TorlezaClass.mypos in place.
	 */
	private void fijarposition(int position)
	{
		if (position > -1) {
			TorlezaClass.mypos = position;
		}
	}

	/**
	 * Moves myrsvisitors to the row at position, or to its first row for -1, and copies columns 4,
	 * 5 and 0 into myVisitorID, myUserID and Add_unitID. viewDatos must run last because it reads
	 * myVisitorID and myUserID, so an earlier call would load the previous selection. The cursor's
	 * row order has to match the list's, since position comes from the ListView.
	 */
	private void fijarpositionvisitor(int position)
	{
		if (position == -1) {
			TorlezaClass.myrsvisitors.moveToFirst();
		} else {
			TorlezaClass.myrsvisitors.moveToPosition(position);
		}
		TorlezaClass.myVisitorID = TorlezaClass.myrsvisitors.getString(4);
		TorlezaClass.myUserID = TorlezaClass.myrsvisitors.getString(5);

		TorlezaClass.Add_unitID = TorlezaClass.myrsvisitors.getString(0);
		viewDatos();
	}

	/**
	 * Reuses a fragment already registered under tag, or else creates one from the class name, and
	 * places it in R.id.fragment_container under that tag so the next call finds it. commit() only
	 * schedules the transaction, so the switch happens after the current handler returns.
	 */
	private void replaceFragment(String fragmentName,String tag) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment checkFragment = fragmentManager.findFragmentByTag(tag);
		if (checkFragment == null) {
			checkFragment = Fragment.instantiate(getActivity(), fragmentName);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container, checkFragment,tag);

		transaction.commit();

	}

	/**
	 * Stores the row in both mypos and TorlezaClass.mypos, then registers the whole fragment view
	 * for a context menu and opens it, so the menu handler can read the stored position. Returning
	 * true consumes the press, so the item-click listener does not also fire.
	 */
	private AdapterView.OnItemLongClickListener listContentOnItemLongClickListener =
			new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					mypos = position;
					fijarposition(position);
					registerForContextMenu(VisitorsFragment.this.view);
					getActivity().openContextMenu(VisitorsFragment.this.view);
					return true;
				}
			};
	/**
	 * Returning false for every view lets SimpleAdapter apply its default text binding, so setting
	 * this binder changes no output.
	 */
	private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder () {
		@Override
		public boolean setViewValue(View view, Object _data, String _text) {

			return false;
		}};

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		myTorlezaClass.miact = getActivity();
		view = inflater.inflate(R.layout.visitors_fragment, container, false);
		lv = (ListView)view.findViewById(R.id.lv_visitors);
		ly=(LinearLayout)view.findViewById(R.id.lynotification);

		icon=(ImageView) view.findViewById(R.id.imageView4);

		// Picasso loads into an off-screen ImageView; on success its drawable becomes the
		// coordinator layout's background, and on error the layout keeps its XML background.
		final ImageView img=new ImageView(getContext());
		mConstraintLayout=(CoordinatorLayout) view.findViewById(R.id.container);
		TorlezaClass.ModuloActivo = "VisitorsFragment";

		Picasso.with(img.getContext())
				.load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL, TorlezaClass.background3Content))
				.into(img,new Callback() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onSuccess() {
						mConstraintLayout.setBackground(img.getDrawable());
					}

					@Override
					public void onError() {
					}
				});

		velo = (ConstraintLayout) view.findViewById(R.id.velo);

		// Only the exact text "0" hides the velo overlay; any other value, including an empty one,
		// shows it.
		if(TorlezaClass.velo3Content.equals("0")){
			velo.setVisibility(View.GONE);
		}else{
			velo.setVisibility(View.VISIBLE);}
		String mylabel="";
		// Takes the first lmenu2 entry whose Target is visitors and keeps the Icon text after its
		// first space, so "x abc" gives "abc". With no space, indexOf gives -1 and the whole text
		// is kept; with no matching entry mylabel stays empty.
		for (int i=0;i<TorlezaClass.lmenu2.size();i++) {

			if(TorlezaClass.lmenu2.get(i).get("Target").equals("visitors")) {
				String dummy=TorlezaClass.lmenu2.get(i).get("Icon");
				mylabel = dummy.substring(dummy.indexOf(" ")+1);
				break;
			}
		}
		// Same off-screen load as the background, but the drawable becomes the icon view's
		// background.
		final ImageView img12=new ImageView(getContext());

		System.out.println("urlIconMessage : "+String.format("%smobile/graphics/buttons_80x80/%s", TorlezaClass.PROJECT_URL, mylabel+".png?flag=now()"));
		Picasso.with(img12.getContext())
				.load(String.format("%smobile/graphics/buttons_80x80/%s", TorlezaClass.PROJECT_URL, mylabel+".png?flag=now()"))
				.into(img12,new Callback() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onSuccess() {
						icon.setBackground(img12.getDrawable());
					}

					@Override
					public void onError() {
					}
				});

		lv.setOnItemLongClickListener(listContentOnItemLongClickListener);
		myTorlezaClass.iniciarproceso(8);

		// Create a ListViewWrapper for our ListView
		final SwipeDismissTouchListener touchListener =
				new SwipeDismissTouchListener<>(
						new ListViewWrapper(lv),
						new SwipeDismissTouchListener.DismissCallbacks<ListViewWrapper>() {
							// Every row may be swiped away.
							@Override
							public boolean canDismiss(int position) {
								return true;
							}

							@Override
							public void onDismiss(ListViewWrapper listViewWrapper, int position) {
								// The swiped visitor is deleted as the editor's Delete does, and the list reloads.
								fijarpositionvisitor(position);
								// Add_visitorID is copied only after fijarpositionvisitor has set
								// myVisitorID for the swiped row; until then it still holds the
								// previous selection.
								TorlezaClass.Add_visitorID = TorlezaClass.myVisitorID;
								myTorlezaClass.iniciarproceso(11);
								myTorlezaClass.iniciarproceso(8);
							}
						});

		// Set the touch listener on our ListView
		lv.setOnTouchListener(touchListener);
		lv.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());

		lv.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> listView, View itemView, int position, long id) {
						// A tap while a swipe is waiting to be dismissed undoes that swipe instead
						// of opening the editor.
						if (touchListener.existPendingDismisses()) {
							touchListener.undoPendingDismiss();
						} else {
							fijarpositionvisitor(position);
							TorlezaClass.EditMode=true;
							// Change the visitors screen if clicked.
							replaceFragment(AddVisitorFragment.class.getName(), "AddVisitor");
						}
						/* Delete/Edit */
						if(itemView.getId() == R.id.txt_undo) {
							/* Edit Visitor */
							AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
							// When the tapped row's id is R.id.txt_undo, Yes opens
							// AddVisitorFragment in edit mode and No cancels. show() returns at
							// once, so processPendingDismisses below runs before either answer.
							alert.setMessage("Are you sure you want to modify?")
									.setCancelable(false)
									.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											TorlezaClass.EditMode=true;
											replaceFragment(AddVisitorFragment.class.getName(), "AddVisitor");
										}
									})
									.setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog dialogo = alert.create();
							dialogo.show();
							/* End Edit Visitor */
							touchListener.processPendingDismisses();

						}
						if(itemView.getId() == R.id.txt_delete) {
							/* Delete Visitor */
							AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
							// Yes here also sets EditMode and opens AddVisitorFragment, and No
							// only cancels; processPendingDismisses again runs without waiting for
							// the answer.
							alert.setMessage("Are you sure you want to delete?")
									.setCancelable(false)
									.setPositiveButton("Yes", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which) {
											TorlezaClass.EditMode=true;
											replaceFragment(AddVisitorFragment.class.getName(), "AddVisitor");
										}
									})
									.setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog dialogo = alert.create();
							dialogo.show();
							/* End Delete Visitor */
							touchListener.processPendingDismisses();}


					}

				});
		/* End Swipe List View Listener */

		/* Add Visitor */
		btn_addVisitor=(Button)view.findViewById(R.id.btn_addVisitor);
		// Zero IDs and EditMode false mark a new visitor. viewDatos is not run on this path, so
		// myrsdetailvisitors keeps whatever record it last held.
		btn_addVisitor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TorlezaClass.myVisitorID = "0";
				TorlezaClass.myUserID = "0";
				TorlezaClass.EditMode=false;
				replaceFragment(AddVisitorFragment.class.getName(), "AddVisitor");
			}
		});
		/* End Add Visitor */
		return view;
	}
	/**
	 * Loads the full record of the selected visitor into myrsdetailvisitors. When both IDs are
	 * positive it filters by both, else by VISITORID, else by USERID. Integer.valueOf
	 * throws on a non-numeric ID. If neither ID is positive, consulta stays empty.
	 */
	public void viewDatos () {
		String consulta="";
		String[] valores = null;
		// Both Add_ flags are cleared before every load.
		TorlezaClass.Add_receivePackages = "";
		TorlezaClass.Add_allowEntrace = "";

		// Example: myVisitorID "12" with myUserID "7" takes the first branch, writing 7 into the
		// SQL text and binding 12 to the ? parameter. "12" with "0" takes the second branch and
		// writes 12 into the text.
		if (Integer.valueOf(TorlezaClass.myVisitorID) > 0 && Integer.valueOf(TorlezaClass.myUserID) > 0) {
			consulta = String.format("Select UNITID as _id, VISITORID, USERID, EKEYHOLDER, PERMISSIONID, NAME, LASTNAME, PHONE, allowEntrance, receivePackages, accessType, fromm, too, photo, accessUntil, passid, duration, parkingDate, requestedDate, Vehicle, License, NAMEFULL, ACCESS_DESCRIPTION2, DESCRIPTION3 from VISITORS\n   WHERE USERID='%s' AND VISITORID=?", TorlezaClass.myUserID);
			valores = new String[]{TorlezaClass.myVisitorID};
		} else if (Integer.valueOf(TorlezaClass.myVisitorID) > 0) {
			consulta = String.format("Select UNITID as _id, VISITORID, USERID, EKEYHOLDER, PERMISSIONID, NAME, LASTNAME, PHONE, allowEntrance, receivePackages, accessType, fromm, too, photo, accessUntil, passid, duration, parkingDate, requestedDate, Vehicle, License, NAMEFULL, ACCESS_DESCRIPTION2, DESCRIPTION3  from VISITORS   WHERE VISITORID=%s", TorlezaClass.myVisitorID );
		} else if (Integer.valueOf(TorlezaClass.myUserID) > 0) {
			consulta = String.format("Select UNITID as _id, VISITORID, USERID, EKEYHOLDER, PERMISSIONID, NAME, LASTNAME, PHONE, allowEntrance, receivePackages, accessType, fromm, too, photo, accessUntil, passid, duration, parkingDate, requestedDate, Vehicle, License, NAMEFULL, ACCESS_DESCRIPTION2, DESCRIPTION3 from VISITORS  WHERE USERID='%s'", TorlezaClass.myUserID);
		}

		myTorlezaClass.opendb();
		TorlezaClass.myrsdetailvisitors = myTorlezaClass.db2.rawQuery(consulta, valores);

		// Column 15 is passid. With no matching row, moveToFirst returns false and getString
		// throws, so at least one matching row is required.
		TorlezaClass.myrsdetailvisitors.moveToFirst();
		TorlezaClass.passID = TorlezaClass.myrsdetailvisitors.getString(15);
	}
	/**
	 * Builds a new SpecialAdapter each call. Keys UNITID, NAME, ACCESS_DESCRIPTION, FROM and TO
	 * fill the five text views of list_visitors2 pairwise, and a key missing from a row's map
	 * leaves that view empty.
	 */
	public void visitorsonlistview() {
		SimpleAdapter adapter;
		adapter = new	SpecialAdapter(getActivity(), TorlezaClass.lvisitors, R.layout.list_visitors2,
				new String[]{"UNITID","NAME", "ACCESS_DESCRIPTION", "FROM", "TO"},
				new int[]{R.id.txt_unitID,R.id.txt_name, R.id.txt_type, R.id.txt_from, R.id.txt_to});
		adapter.setViewBinder(myViewBinder);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passes every call to SimpleAdapter; getView returns the inflated or recycled row unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter {

		public SpecialAdapter(Context context,
							  List<HashMap<String, String>> data, int resource,
							  String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v= super.getView(position, convertView, parent);

			return v;
		}
	}
	public interface OnItemTouchListener {
		void onCardViewTap(View view, int position);
		void onButton1Click(View view, int position);
		void onButton2Click(View view, int position);

	}
}
