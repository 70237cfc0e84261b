/*
 * Shows the maintenance request list screen. onCreateView inflates the layout and shows or hides
 * an overlay from shared TorlezaClass settings. It loads the background and the maintenance menu
 * icon with Picasso, fetches one configuration value over XML, then asks the helper to load the
 * requests. Tapping a row runs fijarposition, which copies that row's cursor columns into static
 * TorlezaClass fields, and then swaps in RequestEditFragment; the new-request button clears the
 * photo list and swaps in RequestFragment. Screens share state only through TorlezaClass statics,
 * so the fields must be filled before the next fragment is created.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import swipe.SwipeDismissTouchListener;
import swipe.ListViewWrapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MaintenanceFragment extends Fragment {

	ListView lv;
	View view;
	private TorlezaClass myTorlezaClass = new TorlezaClass();
	private ProgressDialog dialog;
	Button btn_newRequest;
	public static int mypos=-1;

	LinearLayout ly;
	private ConstraintLayout velo;
	private Handler handler;

	ImageView icon;

	private CoordinatorLayout mConstraintLayout;


	/**
	 * Moves the shared maintenance cursor to the tapped row, or to the first row when given -1. It
	 * stores the resulting position in pcli and copies columns 1, 0, 4, 2, 6 and 7 into the
	 * request ID, recurrence ID, date, service, status and note statics.
	 */
	private void fijarposition(int position) {

		if (position ==-1) {  TorlezaClass.myrsmaintenance.moveToFirst();} else{

			TorlezaClass.myrsmaintenance.moveToPosition(position);}
		// Reads back the cursor's own position rather than reusing the argument; this local hides
		// the static mypos field, which this method never changes.
		int mypos= TorlezaClass.myrsmaintenance.getPosition();

		TorlezaClass.pcli=mypos;
		Cursor renavationCursor =  TorlezaClass.myrsmaintenance;

		TorlezaClass.EditrequestID = renavationCursor.getString(1);
		TorlezaClass.EditrecurrenceID = renavationCursor.getString(0);
		TorlezaClass.EditrequestDate = renavationCursor.getString(4);
		TorlezaClass.Editservice  = renavationCursor.getString(2);
		TorlezaClass.Status = renavationCursor.getString(6);
		TorlezaClass.Editnote  = renavationCursor.getString(7);
	}


	/**
	 * Reuses a fragment already registered under tag1 and creates one from the class name only
	 * when none is found. It then replaces the contents of fragment_container with it under the
	 * same tag, without adding the transaction to the back stack.
	 */
	private void replaceFragment(String fragmentName, String tag1) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag1);
		if (fragment == null)
		{
			fragment = Fragment.instantiate(getActivity(), fragmentName);
		}

		FragmentTransaction trans = fragmentManager
				.beginTransaction();
		trans.replace(R.id.fragment_container, fragment,  tag1);
		trans.commit();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		// This menu is shown for the list, which is registered for context menus at the end of
		// onCreateView.
		inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The helper receives the activity before any of its methods below run.
		myTorlezaClass.miact=getActivity();



		 view = inflater.inflate(R.layout.maintenance_fragment, container, false);

        // Add ListView
		lv = (ListView) view.findViewById(R.id.lv_maintenance);

		TorlezaClass.ModuloActivo="MaintenanceFragment";

		// Off-screen ImageView used only as a Picasso target: on success its drawable becomes the
		// coordinator layout's background, and on error the default background stays.
		ImageView imageView3 = new ImageView(getContext());

		mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);


		velo =  (ConstraintLayout)  view.findViewById(R.id.velo);
		// A velo3Content of "0" hides the overlay; any other value shows it.
		if (TorlezaClass.velo3Content.equals("0")  ) {
			velo.setVisibility(View.GONE);
		} else {
			velo.setVisibility(View.VISIBLE);
		}

		ly = view.findViewById ( R.id.lynotification ) ;
		icon = (ImageView) view.findViewById(R.id.imageView4);

     	Picasso.with(imageView3.getContext()) // Context
				.load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL, TorlezaClass.background3Content))
				.into(imageView3, new Callback() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onSuccess() {
						mConstraintLayout.setBackground(imageView3.getDrawable());
					}
					@Override
					public void onError() { }});


		// Icon name of the maintenance menu entry
		Iterator<Map<String, String>> iter = TorlezaClass.lmenu2.iterator();
		// Scans lmenu2 for the entry whose Target is "maintenance", with the iterator used only to
		// stop and position used to index the list. From its Icon value, the text after the first
		// space is kept: "fa wrench" gives "wrench", and with no space indexOf returns -1, so the
		// whole string is kept. If nothing matches, sval2 stays empty.
		String Image="";
		String sval2="";
		int position=0;
		while(iter.hasNext())
		{

			String val2 = TorlezaClass.lmenu2.get(position).get("Target");
			if (val2.equals("maintenance"))
			{
				Image=TorlezaClass.lmenu2.get(position).get("Icon");
				sval2 = Image.substring(Image.indexOf(" ") + 1);




				break;}
			iter.next();
			position++;
		}

		// Runs synchronously before the request load, so WORKORDER_NO_DUEDATE is already set when
		// RequestMaintenance2 starts.
		ConsultarVariable();
		myTorlezaClass.RequestMaintenance2();
		ImageView imageView2 = new ImageView(getContext());

		// For icon "wrench" this gives PROJECT_URL +
		// "mobile/graphics/buttons_80x80/wrench.png?flag=now()".
		String vurl=String.format("%smobile/graphics/buttons_80x80/%s",TorlezaClass.PROJECT_URL,sval2+".png?flag=now()");
		System.out.println("urlIconMessage : "+vurl);
		Picasso.with(imageView2.getContext()) // Context
				.load(vurl)
				.into(imageView2, new Callback() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onSuccess() {

						icon.setBackground(imageView2.getDrawable());

					}
					@Override
					public void onError() { }});




        // Every row may be swiped, and the same listener also supplies the list's scroll listener.
        SwipeDismissTouchListener touchListener =
                new SwipeDismissTouchListener<>(
                        new ListViewWrapper(lv),
                        new SwipeDismissTouchListener.DismissCallbacks<ListViewWrapper>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListViewWrapper view, int position) {

                            }
                        });
		lv.setOnTouchListener(touchListener);

		lv.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Pending swipe dismissals are finished before the tapped row is read.
				if (touchListener.hasPendingDismisses()) {
					touchListener.processPendingDismisses();
				}
				// Edit mode and the shared row fields are set before the edit fragment is created.
				TorlezaClass.EditModerequest="1";
				fijarposition(position);

				replaceFragment(RequestEditFragment.class.getName(), "RequestEdit" );

			}

		});
		btn_newRequest = (Button) view.findViewById(R.id.btn_newRequest);
		btn_newRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Empties the shared photo list so a new request starts with no photos.
				myTorlezaClass.lphotos.clear();
					replaceFragment(RequestFragment.class.getName(), "Request");

			}
		});

        registerForContextMenu(lv);

		return view;
	}

	public interface OnItemTouchListener {
		public void onCardViewTap(View view, int position);
		public void onButton1Click(View view, int position);
		public void onButton2Click(View view, int position);
	}

	/**
	 * Parses XML fetched from PROJECT_URL plus the getWebConfigConfiguration path, with the key
	 * and the date from getDate(). It stores the text of the first WORKORDER_NO_DUEDATE element in
	 * TorlezaClass. Parser, builder, URL and I/O errors are printed and swallowed, which leaves
	 * the earlier value in place; the method returns false in every case.
	 */
	public boolean ConsultarVariable() {
		try {
			// Instantiate a factory to produce builders
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refuses DOCTYPE declarations when the parser supports this feature and otherwise
				// goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// Parser does not support this feature
			}
			// Ask the factory to produce a builder for XML
			DocumentBuilder builder = factory.newDocumentBuilder();

			String    mypath="system/getWebConfigConfiguration.aspx?key=WORKORDER_NO_DUEDATE&date=";

			// Set up the reader of the service
			String  MiURL = String.format("%s%s%s",TorlezaClass.PROJECT_URL, mypath,myTorlezaClass.getDate());
			System.out.println("urlVariable :" +MiURL);
			// Use the builder to parse the XML document and get a
			// document object
			Document doc = builder.parse(MiURL);
			NodeList n = null;

			org.w3c.dom.Element elem;


			n = doc.getElementsByTagName("WORKORDER_NO_DUEDATE");
			elem = (org.w3c.dom.Element)n.item(0);
			TorlezaClass.WORKORDER_NO_DUEDATE=elem.getFirstChild().getNodeValue();

		} catch (SAXException e) {
			// Error generated by the parser
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			// Error generated by the builder
			e.printStackTrace();
		} catch (MalformedURLException e) {
			// Error generated by the URL parser
			e.printStackTrace();
		} catch (IOException e) {
			// Error generated by the reader/inputStream
			e.printStackTrace();

		}


		return false;
	}

}
