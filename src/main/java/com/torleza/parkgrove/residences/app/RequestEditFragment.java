package com.torleza.parkgrove.residences.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows the maintenance request chosen in MaintenanceFragment (the Edit* fields it sets before
 * opening this screen), with a way to its photos and back to the list.
 */
public class RequestEditFragment extends Fragment {

	View view;

	private void replaceFragment(String fragmentName, String tag) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = Fragment.instantiate(getActivity(), fragmentName);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment, tag);
		transaction.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.requestedit_fragment, container, false);
		TorlezaClass.ModuloActivo = "RequestEditFragment";

		((TextView) view.findViewById(R.id.txt_service)).setText(TorlezaClass.Editservice);
		((TextView) view.findViewById(R.id.txt_date)).setText(TorlezaClass.EditrequestDate);
		((TextView) view.findViewById(R.id.txt_status)).setText(TorlezaClass.Status);
		((TextView) view.findViewById(R.id.txt_note)).setText(TorlezaClass.Editnote);

		Button btnPhotos = (Button) view.findViewById(R.id.btn_photos);
		btnPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceFragment(MaintenancePhotoFragment.class.getName(), "MaintenancePhoto");
			}
		});

		Button btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceFragment(MaintenanceFragment.class.getName(), "maintenance");
			}
		});
		return view;
	}
}
