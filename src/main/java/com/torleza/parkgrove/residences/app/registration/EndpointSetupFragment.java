/*
 * Registers this device as a key endpoint from an invitation code and decides which request or
 * transfer controls the user sees. Most state is shared through static fields of TorlezaClass: two
 * endpoint ID strings choose the buttons when the view is created, and HaveKey and Respuesta
 * record what the server answered. A click leads to submitInvitationCode, which starts
 * endpointSetup with this fragment as the callback. Success arrives in
 * handleMobileKeysTransactionCompleted, which may run requestKey on a worker thread to fetch an
 * XML reply. Failure arrives in handleMobileKeysTransactionFailed, which unlocks the UI after a
 * delay. The host activity must implement MobileKeysApiFacade.
 */
package com.torleza.parkgrove.residences.app.registration;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.parkgrove.residences.app.DashboardFragment;
import com.torleza.parkgrove.residences.app.ExampleActivity;
import com.torleza.parkgrove.residences.app.MobileKeysApiFacade;
import com.torleza.parkgrove.residences.app.R;
import com.torleza.parkgrove.residences.app.TorlezaClass;
import com.torleza.parkgrove.residences.app.views.InviteCodeEditText;
import com.torleza.parkgrove.residences.app.views.SnackbarFactory;
import com.torleza.parkgrove.residences.app.views.TextEditText;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class EndpointSetupFragment extends Fragment implements MobileKeysCallback
		, View.OnClickListener
{
	/**
	 * Milliseconds to wait after a failed setup before the refresh spinner is hidden and the setup
	 * button is enabled again.
	 */
	private static final int UNLOCK_UI_DELAY = 1000;
	private static final String TAG = EndpointSetupFragment.class.getName();
	/**
	 * Bundle key under which the invitation field text is saved and restored across recreation.
	 */
	private static final String INVITATION_CODE_KEY = "inivationCodeBundleKey";
	private TorlezaClass mygaleclass = new TorlezaClass();
	private ConstraintLayout velo;
	private String vllInvitationCode;
	Button btnRequestKey;
	Button btnTransferKey;
	Button btnValidationCode;
	Button btnCancel;
	TextEditText edtCode;
	LinearLayout layoutKey;
	TextView txtMessage;
	private Button endpointSetupButton;
	private InviteCodeEditText invitationCodeView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SnackbarFactory snackbarFactory;
	private MobileKeysApiFacade mobileKeysApiFacade;

	private CoordinatorLayout mConstraintLayout;
	/**
	 * Bound to the main looper, so the runnable posted from the failure callback touches views on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable unlockUiRunnable = new Runnable() {

		@Override
		public void run()
		{

			// The runnable fires a second after it is posted; if the fragment is no longer shown
			// by then, the views are left alone.
			if (isVisible()) {

				hideRefreshing();
				enableSetupButton();

			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Restores the text saved by onSaveInstanceState. invitationCodeView is already assigned
		// here because onViewCreated runs before onActivityCreated.
		if (savedInstanceState != null) {

			String savedInvitationCode = savedInstanceState.getString
					(INVITATION_CODE_KEY);
			invitationCodeView.setText(savedInvitationCode);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Fails fast on attach, so every later use of mobileKeysApiFacade can assume it is set.
		if (context instanceof MobileKeysApiFacade) {

			mobileKeysApiFacade = (MobileKeysApiFacade) context;
		}
		else {
			throw new IllegalArgumentException("Error: attaching to context " +
					"that doesn't implement MobileKeysApiFacade");
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.btnRequestKey:
				btnRequestKey.setClickable(false);
				btnRequestKey.setEnabled(false);
				System.out.println("VLLSEOSEndpointID: "+TorlezaClass.VLLSEOSEndpointID);
				// True only when AAHSEOSEndpointID is exactly "0" and VLLSEOSEndpointID trims to
				// "" or "0". For example, VLL " 0 " with AAH "0" passes, while AAH " 0" does not,
				// since only VLL is trimmed.
				if (TorlezaClass.AAHSEOSEndpointID.equals("0") &&( TorlezaClass.VLLSEOSEndpointID.trim().equals("") || TorlezaClass.VLLSEOSEndpointID.trim().equals("0"))) {
					TorlezaClass.firstregister = true;
					System.out.println("solicitud request boton: ");

					mygaleclass.SolicitudDeLlave();
				}
				hideKeyboard();
				// The invitation code is submitted whether or not the first-register branch ran.
				submitInvitationCode();
				TorlezaClass.Registro = true;

				// submitInvitationCode only starts the setup and returns, so the button becomes
				// usable again at once, not when the setup finishes.
				btnRequestKey.setClickable(true);
				btnRequestKey.setEnabled(true);
				break;
			case R.id.btnValidationCode:
				String code = edtCode.getText().toString();
				// Empty or whitespace-only input only shows an alert; nothing is submitted.
				if (code == null || code.trim().length() == 0) {
					mygaleclass.showalert("Transfer Key", "Please enter Code");
				}
				else {
					// An exact, case-sensitive match with no trimming, so "1234 " does not match
					// "1234".
					if (TorlezaClass.Code.equals(code)) {
						TorlezaClass.TransKey = true;
						if (TorlezaClass.AAHSEOSEndpointID.equals("0") &&( TorlezaClass.VLLSEOSEndpointID.trim().equals("") || TorlezaClass.VLLSEOSEndpointID.trim().equals("0"))) {
							TorlezaClass.firstregister = true;
						}
						// Unlike the request button, SolicitudDeLlave runs on every valid code,
						// not only on a first registration.
						mygaleclass.SolicitudDeLlave();

						hideKeyboard();
						submitInvitationCode();

					}
					else {

						mygaleclass.showalert("Transfer Key", "Code Invalid Type it again");
					}
				}

				break;
			case R.id.btnTransferKey:

				btnTransferKey.setClickable(false);
				btnTransferKey.setEnabled(false);

				// The transfer path does not call submitInvitationCode; it only sets Registro
				// after iniciarproceso.
				mygaleclass.iniciarproceso(4);

				System.out.println("successRevo" + TorlezaClass.successRevo + "-");
				TorlezaClass.Registro = true;


				btnTransferKey.setClickable(true);
				btnTransferKey.setEnabled(true);
				break;
			case R.id.btnCancel:
				// Reuses a fragment already tagged "Dashboard" if the manager has one.
				replaceFragment(DashboardFragment.class.getName(), "Dashboard");
				break;
			case R.id.endpointSetupButton:
				System.out.println("VLLSEOSEndpointID: "+TorlezaClass.VLLSEOSEndpointID);
				// Uses the same first-register test as the request button; both branches end in a
				// submit.
				if (TorlezaClass.AAHSEOSEndpointID.equals("0")&&(TorlezaClass.VLLSEOSEndpointID.trim().equals("") || TorlezaClass.VLLSEOSEndpointID.trim().equals("0"))) {
					TorlezaClass.firstregister = true;
					mygaleclass.SolicitudDeLlave();
					hideKeyboard();
					submitInvitationCode();
				}
				else{
				hideKeyboard();
				submitInvitationCode();
				}
				break;
			// This id is the snackbar action, which is wired to this fragment only when a failed
			// setup is judged retryable; pressing it submits again.
			case R.id.snackbar_action:
				hideKeyboard();
				submitInvitationCode();
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView
			(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate
				(R.layout.endpoint_register_fragment, container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(INVITATION_CODE_KEY, invitationCodeView.getText().toString());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Each start resets the screen to idle. If setup already finished earlier, the facade is
		// told at once.
		getActivity().setTitle(R.string.endpoint_setup_title);
		hideKeyboard();
		hideRefreshing();
		enableSetupButton();
		if (mobileKeysApiFacade.isEndpointSetUpComplete()) {

			mobileKeysApiFacade.onEndpointSetUpComplete();
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The same container is looked up twice: once as the snackbar anchor and once as the
		// CoordinatorLayout whose background is replaced.
		final View containerView = view.findViewById(R.id.container);
		snackbarFactory = new SnackbarFactory(containerView);
		endpointSetupButton = view.findViewById(R.id.endpointSetupButton);
		endpointSetupButton.setOnClickListener(this);
		invitationCodeView = view.findViewById(R.id.invitationCode);
		swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

		edtCode = view.findViewById(R.id.txtCode);
		layoutKey = view.findViewById(R.id.layoutkey);
		txtMessage = view.findViewById(R.id.txt_msg);
		endpointSetupButton = view.findViewById(R.id.endpointSetupButton);
		endpointSetupButton.setOnClickListener(this);
		btnRequestKey = (Button) view.findViewById(R.id.btnRequestKey);
		btnTransferKey = (Button) view.findViewById(R.id.btnTransferKey);
		btnValidationCode = (Button) view.findViewById(R.id.btnValidationCode);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
		velo = (ConstraintLayout) view.findViewById(R.id.velo);

		// The velo section shows for any velo3Content other than exactly "0".
		if (TorlezaClass.velo3Content.equals("0")) {
			velo.setVisibility(View.GONE);
		}
		else {
			velo.setVisibility(View.VISIBLE);
		}
		TorlezaClass.ModuloActivo = "RequestKey";
		// The image loads into an ImageView that is never attached; only its drawable is copied to
		// the container. onError does nothing, so a failed load keeps the layout's background.
		final ImageView img = new ImageView(getContext());
		// No separator is added between PROJECT_URL and "mobile/graphics/backgrounds/", so
		// PROJECT_URL has to end with a slash.
		Picasso.with(img.getContext()).load(String.format("%smobile/graphics/backgrounds/%s"
				, TorlezaClass.PROJECT_URL, TorlezaClass.background3Content)).into(img, new Callback() {
			@Override
			public void onSuccess()
			{
				mConstraintLayout.setBackground(img.getDrawable());
			}


			@Override
			@TargetApi(21)
			public void onError()
			{

			}

		});

		btnCancel.setOnClickListener(this);
		btnRequestKey.setOnClickListener(this);
		btnTransferKey.setOnClickListener(this);
		btnValidationCode.setOnClickListener(this);
		// The code field and transfer button start hidden; the checks below may reveal the
		// transfer button.
		edtCode.setVisibility(View.GONE);
		btnTransferKey.setVisibility(View.GONE);
		mygaleclass.miact = getActivity();
		System.out.println("GaleClass.VLLSEOSEndpointID: "+TorlezaClass.VLLSEOSEndpointID );
		System.out.println("GaleClass.AAHSEOSEndpointID: "+TorlezaClass.AAHSEOSEndpointID );
		System.out.println("GaleClass.Key: "+TorlezaClass.Key);
		// Both IDs "0" shows the first-key request. VLL non-zero with AAH "0" offers a transfer.
		// Unequal IDs with AAH non-zero set NoPhone. Equal IDs other than "0" match no branch and
		// keep the layout defaults. Unlike onClick, these comparisons do not trim.
		if (TorlezaClass.VLLSEOSEndpointID.equals("0") && TorlezaClass.AAHSEOSEndpointID.equals("0")) {
			System.out.println("0 mata 0: " + TorlezaClass.VLLSEOSEndpointID + TorlezaClass.AAHSEOSEndpointID);

			txtMessage.setText("Please click the button below to request your first mobile key");
			btnRequestKey.setVisibility(View.VISIBLE);
			btnTransferKey.setVisibility(View.GONE);
			btnValidationCode.setVisibility(View.GONE);

		}


		else if (!TorlezaClass.VLLSEOSEndpointID.equals(TorlezaClass.AAHSEOSEndpointID)) {


			if (!TorlezaClass.VLLSEOSEndpointID.equals("0") && TorlezaClass.AAHSEOSEndpointID.equals("0")) {
				txtMessage.setText("Your Mobile Key is registered to another phone! Would you like to transfer your Mobile Key to this phone now? Click Back if you do not want to transfer now");
				btnRequestKey.setVisibility(View.GONE);
				btnValidationCode.setVisibility(View.GONE);
				btnRequestKey.setVisibility(View.GONE);
				btnTransferKey.setVisibility(View.VISIBLE);


			} else if (!TorlezaClass.VLLSEOSEndpointID.equals("0") && !TorlezaClass.AAHSEOSEndpointID.equals("0")) {


				TorlezaClass.NoPhone = true;


			} else {

				if (TorlezaClass.VLLSEOSEndpointID.equals("0") && !TorlezaClass.AAHSEOSEndpointID.equals("0")) {

					TorlezaClass.NoPhone = true;

				} else {

					TorlezaClass.NoPhone = false;

				}
			}
		}


	}

	@Override
	public void handleMobileKeysTransactionCompleted()
	{
		// Completion is ignored when the fragment is not visible. The key request goes to a new
		// thread because requestKey blocks on a network fetch.
		if (isVisible()) {
			mobileKeysApiFacade.onEndpointSetUpComplete();
			if(TorlezaClass.HaveKey==false)
				new Thread(this::requestKey).start(); // network I/O stays off the main thread

		}
	}

	@Override
	public void handleMobileKeysTransactionFailed(MobileKeysException error)
	{
		if (isVisible()) {

			// The spinner and button stay locked for UNLOCK_UI_DELAY ms. The snackbar gets this
			// fragment as its retry listener only when shouldRetry approves the error.
			handler.postDelayed(unlockUiRunnable, UNLOCK_UI_DELAY);
			Log.e(TAG, "Endpoint setup failed: " + error.getErrorCode(), error);
			snackbarFactory.createAndShow(error, ExampleActivity.shouldRetry(error) ? this : null);
		}
	}

	/**
	 * Clickable and enabled are both changed, so the button stops taking taps and also looks
	 * disabled.
	 */
	private void disableSetupButton()
	{
		Log.d(TAG, "disableSetupButton()");
		endpointSetupButton.setClickable(false);
		endpointSetupButton.setEnabled(false);
	}

	private void enableSetupButton()
	{
		Log.d(TAG, "enableSetupButton()");
		endpointSetupButton.setEnabled(true);
		endpointSetupButton.setClickable(true);
	}

	private void hideKeyboard()
	{
		Log.d(TAG, "hideKeyboard()");
		View view = getActivity().getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {

			InputMethodManager imm =
					(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void hideRefreshing()
	{
		Log.d(TAG, "hideRefreshing()");
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setRefreshing(false);
	}

	private void replaceFragment(String classname, String tag) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = Fragment.instantiate(getActivity(), classname);
		}

		// commit() is asynchronous; the swap happens on a later pass of the main thread.
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.replace(R.id.fragment_container,fragment,tag);
		transaction.commit();
	}

	// Asks the server to issue a key for the invitation code and records the result
	private void requestKey(){

		// Reads the code from the static field, not from the text box.
		vllInvitationCode = TorlezaClass.invitationCode;
		Log.e(TAG, "Invitacion Code received");


		String usrNmBud = String.format("%s_%s_%s",
				TorlezaClass.PROJECT_ID,
				TorlezaClass.unitID,
				TorlezaClass.UserID);

		// The endpoint parameter is left empty and only the invitation code is filled in.
		// PROJECT_URL must end with a slash, as with the background URL.
		String URL = String.format ("%smodules/assaAbloy/issueKey_C.aspx?forceJoiner=1&forcePrimary=0&endpoint="
				+ "&invitationCode=%s",
				TorlezaClass.PROJECT_URL,
				vllInvitationCode);
		System.out.println("Solicita LLave");

		Log.e(TAG, "Issue Key URL: " + TorlezaClass.PROJECT_URL + "modules/assaAbloy/issueKey_C.aspx");
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse(String) treats the argument as a URI, downloading and parsing the reply
			// synchronously on the calling thread.
			Document dom = db.parse(URL);


			// Reads the success attribute and the first child's text of the first issueKey
			// element. In the text, each pair of newlines becomes one space.
			String success = dom.getElementsByTagName("issueKey").item(0).getAttributes().getNamedItem("success").getNodeValue();
			String Message = dom.getElementsByTagName("issueKey").item(0).getFirstChild().getNodeValue().replace("\n\n", " ");
			// Cleared first, so a success ("1") leaves Respuesta empty.
			TorlezaClass.Respuesta = "";
			Log.e(TAG, "Success = "+success);
			Log.e(TAG, "Message = "+Message);

			if (success.equals("1")) {
				TorlezaClass.HaveKey = true;
			} else if (success.equals("-22")){
				TorlezaClass.Respuesta = Message;
				TorlezaClass.HaveKey = false;
			} else {
				TorlezaClass.Respuesta = "Your key could not be created!";
				TorlezaClass.HaveKey = false;
			}

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void showRefreshing()
	{
		Log.d(TAG, "showRefreshing()");
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setRefreshing(true);
	}

	/**
	 * Shows the spinner, starts setup with TorlezaClass.invitationCode and a default
	 * configuration, then locks the button. The result arrives in one of the two transaction
	 * callbacks. The button unlocks again in onStart or via unlockUiRunnable after a failure.
	 */
	private void submitInvitationCode()
	{
		showRefreshing();


		System.out.println("Endpoint setup started");
		MobileKeys mobileKeys = mobileKeysApiFacade.getMobileKeys();
		mobileKeys.endpointSetup(this, TorlezaClass.invitationCode,
				new EndpointSetupConfiguration.Builder().build());

		disableSetupButton();

	}
}
