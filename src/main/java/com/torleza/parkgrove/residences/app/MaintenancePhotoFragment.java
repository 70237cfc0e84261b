/*
 * Shows the photo screen of the maintenance section. onCreateView inflates the layout, shows or
 * hides the overlay from velo3Content, loads the background image with Picasso, marks this module
 * active and then calls iniciarproceso(27) on its helper. The back button swaps
 * MaintenanceFragment in again, reusing the instance registered under the "Maintenance" tag when
 * one exists.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MaintenancePhotoFragment extends Fragment {

	ListView lv;
	View view;
	private TorlezaClass myTorlezaClass = new TorlezaClass();
	private ProgressDialog dialog;
	Button btn_back;
	public static int mypos=-1;

	private ConstraintLayout velo;
	private Handler handler;


	private CoordinatorLayout mConstraintLayout;


	/**
	 * Uses the fragment registered under tag1, or a new one created from the class name, and
	 * replaces fragment_container with it without adding to the back stack.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The helper gets the activity before iniciarproceso is called below.
		myTorlezaClass.miact=getActivity();



		 view = inflater.inflate(R.layout.maintenancephoto_fragment, container, false);

        // Add ListView
		lv = (ListView) view.findViewById(R.id.lv_photos);

		// Serves only as the Picasso target; on success its drawable becomes the coordinator
		// layout's background, and on error nothing changes.
		ImageView imageView3 = new ImageView(getContext());

		mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);


		velo =  (ConstraintLayout)  view.findViewById(R.id.velo);
		// "0" hides the overlay; any other value shows it.
		if (TorlezaClass.velo3Content.equals("0")  ) {
			velo.setVisibility(View.GONE);
		} else {
			velo.setVisibility(View.VISIBLE);
		}


		TorlezaClass.ModuloActivo="MaintenancePhotoFragment";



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




		// Called once the view, the overlay and the module name are set up.
		myTorlezaClass.iniciarproceso(27);

        btn_back= (Button) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				replaceFragment(MaintenanceFragment.class.getName(), "Maintenance" );
			}
		});

		return view;
	}

	public interface OnItemTouchListener {
		public void onCardViewTap(View view, int position);
		public void onButton1Click(View view, int position);
		public void onButton2Click(View view, int position);
	}


}
