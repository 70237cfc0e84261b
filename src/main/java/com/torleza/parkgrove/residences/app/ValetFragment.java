/*
 * Runs the valet screen: it lists entries, sends a request when a row is tapped, and lets the user
 * add a guest ticket by number. onCreateView sets up the backgrounds, the service icon and the
 * buttons, then calls iniciarproceso(20). visitorsonlistview binds the TorlezaClass.lvalet list
 * that this step fills. A row tap goes through fijarposition, which moves the shared cursor
 * TorlezaClass.myrsvalet and reads vehicleID, and then a request of type "1" goes out through
 * iniciarproceso(21). The ticket button sends type "2" the same way. Requests pass their inputs
 * through the TorlezaClass statics RequestType and valetparam1 rather than through arguments.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class ValetFragment extends Fragment
{
	public static int mypos=-1;
	private ProgressDialog dialog;
	private Handler handler;
	private TorlezaClass myTorlezaClass = new TorlezaClass();
	private CoordinatorLayout mConstraintLayout;
	private ConstraintLayout velo;
	View view;
	ImageView icon;

	/**
	 * Callbacks for a tap on a card and on each of its two buttons, each given the view and the
	 * row position.
	 */
	public interface OnItemTouchListener{
		void onCardViewTap(View view, int pos);
		void onButton1Click(View view, int pos);
		void onButton2Click(View view, int pos);
	}

	ListView lv;
	LinearLayout ly;
	View LayoutTicket;
	Button btn_call;
	public String vehicleID;
	
	private SimpleAdapter.ViewBinder myViewBinder = new SimpleAdapter.ViewBinder() 
	{
        @Override
        public boolean setViewValue(View view, Object data,String textRepresentation) 
        {
            // No custom binding; let the adapter bind every view
            return false;
        }
    };

    /**
     * -1 selects the first row; any other position moves the shared cursor there. Column 0 of that
     * row becomes vehicleID, and the cursor position is stored in TorlezaClass.pcli.
     */
    private void fijarposition(int position)
    {
    	if (position==-1){
    		TorlezaClass.myrsvalet.moveToFirst();
    	}else
    		TorlezaClass.myrsvalet.moveToPosition(position);
    	Cursor cursor=TorlezaClass.myrsvalet;
        TorlezaClass.pcli=cursor.getPosition();
        vehicleID=cursor.getString(0);
    }

    /**
     * Reuses the fragment held under TAG, or creates one from the class name when none exists. It
     * then replaces the content of R.id.fragment_container and schedules the commit.
     */
    private void replaceFragment(String fragmentClassName,String TAG) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);

        if (fragment == null) {
        	fragment = Fragment.instantiate(getActivity(), fragmentClassName);
        }

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, TAG);

        fragmentTransaction.commit();
    }

	/**
	 * The menu entries come from R.menu.context_menu, inflated each time the menu opens.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		super.onCreateContextMenu(menu, v, menuInfo);
	  	MenuInflater inflater = getActivity().getMenuInflater();
	  	inflater.inflate(R.menu.context_menu, menu);
    }

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		myTorlezaClass.miact=getActivity();
		view = inflater.inflate(R.layout.valet_fragment, container, false);
		lv= (ListView) view.findViewById(R.id.lv_valet);
		final EditText edt_ticket = (EditText) view.findViewById(R.id.edt_ticket);

		ly= (LinearLayout) view.findViewById(R.id.lynotification);
		icon= (ImageView) view.findViewById(R.id.imageView4);

		LayoutTicket=view.findViewById(R.id.lyticket);

		final ImageView img= new ImageView(getContext());
		mConstraintLayout= (CoordinatorLayout) view.findViewById(R.id.container);

		// velo is removed with GONE, freeing its space, only when velo3Content is "0".
		velo = (ConstraintLayout)view.findViewById(R.id.velo);
		if (TorlezaClass.velo3Content.equals("0")){
			velo.setVisibility(View.GONE);
		}else{
			velo.setVisibility(View.VISIBLE);
		}

		TorlezaClass.ModuloActivo="ValetFragment";
		Picasso.with(img.getContext())
				.load(String.format("%smobile/graphics/backgrounds/%s",TorlezaClass.PROJECT_URL,TorlezaClass.background3Content))
				.into(img, new Callback() {
					@Override
					public void onSuccess() {
						mConstraintLayout.setBackground(img.getDrawable());

					}
					@TargetApi(21)
					@Override
					public void onError() {

					}
				});

        int i;
        String icono = "";
		final ImageView img2 = new ImageView(getContext());
        // Takes the Icon of the first lmenu2 entry whose Target is "valetservices" and keeps the
        // part after its first space, so "fa car" becomes "car". A value with no space stays
        // whole, because indexOf gives -1 and substring then starts at 0. With no match icono
        // stays "", so the URL ends in a bare ".png".
        if (TorlezaClass.lmenu2.size()>0)
        {
            for (i=0; i<TorlezaClass.lmenu2.size();i++)
            {
                if (TorlezaClass.lmenu2.get(i).get("Target").equals("valetservices")){
					 icono = TorlezaClass.lmenu2.get(i).get("Icon");
					icono=icono.substring(icono.indexOf(" ")+1);
					break;
				}
            }
        }

		System.out.println("urlIconMessage : " +String.format("%smobile/graphics/buttons_80x80/%s",TorlezaClass.PROJECT_URL ,icono + ".png" +"?flag=now()") );

		// The "?flag=now()" suffix is sent as literal query text. On success the icon becomes the
		// background of imageView4.
		Picasso.with(img2.getContext())
				.load(String.format("%smobile/graphics/buttons_80x80/%s",TorlezaClass.PROJECT_URL,icono + ".png" +"?flag=now()"))
				.into(img2, new Callback() {
					@Override
					public void onSuccess() {
						icon.setBackground(img2.getDrawable());


					}
					@TargetApi(21)
					@Override
					public void onError() {

					}
				});


		// The ticket entry is shown only when getGuestCar is exactly "1".
		if (TorlezaClass.getGuestCar.equals("1"))
			LayoutTicket.setVisibility(View.VISIBLE);
		else
			LayoutTicket.setVisibility(View.GONE);
		
			// Step 20 loads the list data, and rows become tappable once visitorsonlistview has
			// bound it.
			myTorlezaClass.iniciarproceso(20);
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent,final View view,int position, long id)
				{
					// This runs first because the request below sends vehicleID. When
					// valetInfoOnly is "1", a tap only moves the cursor and sends nothing.
					fijarposition(position);
					if (!TorlezaClass.valetInfoOnly.equals("1"))
					{
						TorlezaClass.RequestType="1";
						TorlezaClass.valetparam1=vehicleID;
						myTorlezaClass.iniciarproceso(21);
					}
				}
			});
		    
		btn_call=(Button) view.findViewById(R.id.btn_call);


		// The call button appears only when there is a phone number. ACTION_DIAL opens the dialer
		// with the number filled in and does not place the call.
		if (TorlezaClass.myPhone.length()>0)
			btn_call.setVisibility(View.VISIBLE);
		else
			btn_call.setVisibility(View.GONE);

	    btn_call.setOnClickListener(new View.OnClickListener(){
		   @Override
		   public void onClick(View v) {
	                Intent callIntent = new Intent(Intent.ACTION_DIAL);
	                callIntent.setData(Uri.parse("tel: " +TorlezaClass.myPhone));
	                startActivity(callIntent);
	            }
	    });
	    
	    
	    Button btn_addTicket=(Button) view.findViewById(R.id.btn_addTicket);
	    btn_addTicket.setOnClickListener(new View.OnClickListener(){
		   @Override
		   public void onClick(View v) {
			   // An empty ticket field raises an alert instead of a request. Otherwise the text is
			   // sent as it is, as request type "2".
			   if (edt_ticket.getText().toString().length()==0)
				   myTorlezaClass.showalert("Valet", "You must enter the ticket");
			   else
			   {
				   TorlezaClass.RequestType="2";
				   TorlezaClass.valetparam1=edt_ticket.getText().toString();
				   myTorlezaClass.iniciarproceso(21);
			   }
	            }
	    });
		return view;
	}

	/**
	 * Adds nothing over SimpleAdapter; getView returns the row the base class binds.
	 */
	public class SpecialAdapter extends SimpleAdapter
	{
	    public SpecialAdapter(Context context,List<HashMap<String, String>> data, int resource, String[] from, int[] to) 
	    {
	        super(context, data, resource, from, to);
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	View row = super.getView(position, convertView, parent); 
	        return row;
	    }
	}
	
	/**
	 * Binds TorlezaClass.lvalet (filled by iniciarproceso(20)) to the list, replacing any adapter set before.
	 */
	public void visitorsonlistview() 
	{
		// Each key in from fills the view at the same index in to; for example, NAME goes to
		// txt_name and FROM to txt_from. A map missing a key shows "" in that view.
		SpecialAdapter Myadapter=new SpecialAdapter(getActivity(),
	            		TorlezaClass.lvalet,
	            		R.layout.list_visitors2,
	                    new String[] {"UNITID", "NAME", "ACCESS_DESCRIPTION", "FROM", "TO"},
	                    new int[] {R.id.txt_unitID,R.id.txt_name,R.id.txt_type,R.id.txt_from,R.id.txt_to});
		Myadapter.setViewBinder(myViewBinder);
		lv.setAdapter(Myadapter);
        Myadapter.notifyDataSetChanged();
	}
}
