/*
 * Shows one maintenance request from the static Edit* fields of the shared state class, lets the
 * user send a changed note to the portal, and moves on to the photo screen or back to the list.
 * The save button shows only in edit mode. Its click fetches the portal's XML answer on the
 * calling thread. The new note is kept locally only after the portal reports success.
 */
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

import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Shows the maintenance request chosen in MaintenanceFragment (the Edit* fields it sets before
 * opening this screen), lets the user change its note, and leads to its photos and back to the list.
 */
public class RequestEditFragment extends Fragment {

	View view;
	private TorlezaClass myTorlezaClass = new TorlezaClass();

	/**
	 * Reuses the fragment already registered under the tag, so returning to a screen keeps its
	 * instance; a new one is made only when none is found.
	 */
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
		final TextView note = (TextView) view.findViewById(R.id.txt_note);
		note.setText(TorlezaClass.Editnote);
		// The helper's alerts need the activity; without it showalert returns without showing
		// anything.
		myTorlezaClass.miact = getActivity();

		// The portal takes a new note while the request is still open, and says why not otherwise.
		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		btnSave.setVisibility(TorlezaClass.EditModerequest.equals("1") ? View.VISIBLE : View.GONE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Only the note is URL-encoded; the ids go into the query as stored. The parse
					// fetches and reads the answer on the calling thread.
					Element answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(String.format(
							"%ssystem/updateRequest.aspx?userID=%s&requestID=%s&recurrenceID=%s&note=%s", TorlezaClass.PROJECT_URL, TorlezaClass.UserID,
							TorlezaClass.EditrequestID, TorlezaClass.EditrecurrenceID, URLEncoder.encode(note.getText().toString(), "UTF-8"))).getDocumentElement();
					// The local copy changes only on success, so a refused note is not shown when
					// the screen is rebuilt.
					if (answer.getAttribute("success").equals("1")) {
						TorlezaClass.Editnote = note.getText().toString();
						myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "Your request has been updated");
					} else {
						myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, answer.getAttribute("error"));
					}
				} catch (Exception e) {
					// Any network, parse or encoding failure lands here, whatever its cause.
					myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The portal could not be reached, please try again");
				}
			}
		});

		Button btnPhotos = (Button) view.findViewById(R.id.btn_photos);
		btnPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo screen finds the request through the shared EditrequestID, not through
				// fragment arguments.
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
