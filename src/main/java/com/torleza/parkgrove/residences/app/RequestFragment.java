/*
 * Builds a service-request form in which the user picks a service, a date and whether the unit may
 * be opened, attaches photos from the camera or gallery, and submits. Most state lives in static
 * fields of TorlezaClass. Choosing a service in the spinner copies that service's acknowledgement
 * and waiver flags there. Photos are kept in TorlezaClass.lphotos and drawn by GridAdapter.
 * SaveRequest writes the form values to shared fields before calling iniciarproceso(25).
 * Submitting first passes through showAcknowledgementWindow and signWaiver when the selected
 * service's flags call for them.
 */
package com.torleza.parkgrove.residences.app;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RequestFragment extends Fragment implements View.OnClickListener  {
    TextView Allow;
    TextView NAllow;
    View view;
    private GridView gridview1;
    private static Spinner sp_servicios;
    private static final String[] phoneProjection = {"data1"};
    private EditText edt_email;
    private EditText edt_from;
    private EditText edt_until;
    private EditText edt_lastname;
    private EditText edt_name;
    private EditText edt_OneTime;
    private EditText edt_phone;
    private Button btnUpload;
    private Button btnSubmit;
    /**
     * Holds the value of the service last chosen in the spinner; signWaiver puts it into the
     * waiver template file name.
     */
    public String serviceID;
    private CoordinatorLayout mConstraintLayout;
    private ImageView photo1;
    public WebView webView;
    public static Switch.OnCheckedChangeListener lightListener;
    Switch SwitcheAllow;
    Switch SwitcheNAllow;
    View LayoutAllow;
    View LayoutOneTime;
    View LayoutTempory;

    Uri fileUri;
    /**
     * Running number used as the "Photo" label of each added picture; a cancelled camera shot
     * takes it back, but eliminaritem does not.
     */
    int cantidadfotos = 0;

    /**
     * File name of the latest camera photo, in the form "JPEG_yyyyMMdd_HHmmss.jpg"; it is stored
     * in lphotos without a directory.
     */
    String name = "";
    File file ;

    /**
     * These request codes let onActivityResult tell camera results from gallery picks, and let
     * onRequestPermissionsResult recognise its own permission request.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_IMAGE = 1889;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    /**
     * Shared helper for resources, dialogs and processing calls; onCreateView sets its miact to
     * the hosting activity before the first iniciarproceso call.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    private ContactsManager contacts;
    private ConstraintLayout velo;
    LinearLayout lydate;

    /**
     * When a service is selected, this finds the matching lservices entry by "serviceID" and turns
     * its "1"/other string flags into the shared booleans that the submit flow checks.
     */
    private AdapterView.OnItemSelectedListener myOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > -1) {
                serviceID = ((TorlezaClass.clsservicios) sp_servicios.getSelectedItem()).getValue();
                // The loop keeps going after a match, so if two entries shared a serviceID, the
                // flags of the later one would stay.
                for (int i = 0; i < TorlezaClass.lservices.size(); i++) {
                    if (TorlezaClass.lservices.get(i).get("serviceID").equals(serviceID)) {
                        String myusesAcknowledgement = TorlezaClass.lservices.get(i).get("usesAcknowledgement");
                        String myAcknowledgement = TorlezaClass.lservices.get(i).get("acknowledge");
                        String myusesWaiver = TorlezaClass.lservices.get(i).get("usesWaiver");
                        String mywaiverSigned = TorlezaClass.lservices.get(i).get("waiverSigned");
                        String myNote = TorlezaClass.lservices.get(i).get("waiverAdditionalInfo");

                        // Only the exact string "1" gives true; "0", "true" or any other text
                        // gives false.
                        TorlezaClass.myusesAcknowledgement = myusesAcknowledgement.equals("1") ? true : false;
                        TorlezaClass.myusesWaiver = myusesWaiver.equals("1") ? true : false;
                        TorlezaClass.mywaiverSigned = mywaiverSigned.equals("1") ? true : false;
                        // This flag comes from the "waiverAdditionalInfo" key and decides whether
                        // signWaiver shows the notes row.
                        TorlezaClass.mywaiverAdditionalInfo = myNote.equals("1") ? true : false;
                        // The acknowledgement text is copied as is; the submit button shows the
                        // acknowledgement dialog only when this is non-empty and
                        // myusesAcknowledgement is true.
                        TorlezaClass.acknowledgement = myAcknowledgement;


                    }
                }
                System.out.println("serviceID :" + serviceID);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Reads TorlezaClass.lphotos directly instead of keeping a copy; after the list changes, the
     * fragment installs a new GridAdapter so that the grid redraws.
     */
    public class GridAdapter extends BaseAdapter {
        private Context mContext;

        public GridAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public int getCount() {
            return TorlezaClass.lphotos.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each cell shows the entry's "Photo" number and a bitmap decoded at full size from the
         * entry's file.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                grid = inflater.inflate(R.layout.list_item, null);
            } else {
                grid = convertView;
            }

            TextView textView = (TextView) grid.findViewById(R.id.listitemTextView1);
            ImageView imageView = (ImageView) grid.findViewById(R.id.listitemImageView1);
            textView.setText(TorlezaClass.lphotos.get(position).get("Photo"));
            // Camera entries store only a file name, which is resolved against the public Pictures
            // directory, for example "JPEG_<timestamp>.jpg" becomes
            // "<Pictures>/JPEG_<timestamp>.jpg". Gallery entries store the full path from getPath.
            // If decodeFile cannot read the file, it returns null and the image stays empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(TorlezaClass.lphotos.get(position).get("Origen").equals("Camera") ? Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/" + TorlezaClass.lphotos.get(position).get("File") : TorlezaClass.lphotos.get(position).get("File")));
            return grid;
        }


    }

    /**
     * Removes the entry and rebuilds the adapter; the remaining entries keep their original
     * "Photo" numbers, and cantidadfotos is not lowered.
     */
    private void eliminaritem(int position) {
        TorlezaClass.lphotos.remove(position);
        RequestFragment.GridAdapter grid = new RequestFragment.GridAdapter(this.getContext());
        gridview1.setAdapter(grid);
    }

    /**
     * Turns a picked URI into a filesystem path. External-storage documents are mapped by their
     * id, downloads and media documents are rewritten into queries, and content URIs are then read
     * from the _data column. A file URI gives its path. Any other scheme, or a query with no row,
     * gives null.
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (KitKat and later) are resolved through their provider
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id has the form "<volume>:<relative path>", for example
                // "primary:DCIM/a.jpg". Only the part after the colon is used, so the result is
                // "<external storage dir>/DCIM/a.jpg".
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The downloads document id must be numeric; Long.valueOf throws
                // NumberFormatException otherwise, and this happens before the try block, so the
                // exception reaches the caller.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // For a media id such as "image:42", the type picks the collection URI and "42"
                // becomes the _id selection argument. A type other than image, video or audio
                // keeps the document URI but still adds the selection.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                // For plain content URIs, selection and selectionArgs stay null, so the first row
                // of the URI itself is read.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,null);
                // getColumnIndexOrThrow throws when the provider has no _data column; the empty
                // catch turns that, or a null cursor, into a null result.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Each of these three checks compares the URI authority with a platform provider's
        // authority; a null authority gives false.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private void openGallery() {
        // The picked image comes back to onActivityResult under PICK_IMAGE.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, PICK_IMAGE);
    }

    /**
     * Reuses a fragment already registered under the tag, or else creates one from the class name,
     * and swaps it into fragment_container. commit only schedules the transaction, so the change
     * is applied later.
     */
    private void replaceFragment(String fragmentName, String fragmentTAG) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTAG);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), fragmentName);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTAG);
        fragmentTransaction.commit();
    }

    /**
     * Resets only these four shared strings; authorizeToEnter, the photo list and the waiver
     * fields keep their values.
     */
    public void LimpiarVariables() {
        TorlezaClass.strWhen = "";
        TorlezaClass.strUntil = "";
        TorlezaClass.txtDescription = "";
        TorlezaClass.txtService = "";
    }


    public void SaveRequest() {

        // The start value is built from myTorlezaClass's year, month and day values, with "0000"
        // appended.
        TorlezaClass.strWhen = myTorlezaClass.getYear() + myTorlezaClass.getMonth() + myTorlezaClass.getDay() + "0000";
        // Reads edt_from by fixed positions in "MM/dd/yyyy": characters 0–1 are the month, 3–4 the
        // day and 6–9 the year. Text of that form becomes "MM/dd/yyyy 23:59". Text shorter than
        // ten characters makes substring throw.
        TorlezaClass.strUntil = edt_from.getText().toString().substring(0, 2) + "/" + edt_from.getText().toString().substring(3, 5) + "/" + edt_from.getText().toString().substring(6, 10) + " 23:59";
        TorlezaClass.txtDescription = edt_email.getText().toString();
        TorlezaClass.txtService = ((TorlezaClass.clsservicios) sp_servicios.getSelectedItem()).getValue();
        // Only the allow switch is read; its listener keeps SwitcheNAllow as its opposite.
        TorlezaClass.authorizeToEnter = SwitcheAllow.isChecked() ? "1" : "0";
        // All shared request fields are written before iniciarproceso(25) is called.
        myTorlezaClass.iniciarproceso(25);
    }

    public void TomarFoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(getActivity(), CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Under MY_CAMERA_PERMISSION_CODE, onRequestPermissionsResult
                // handles this answer. Below Android 6 this method does nothing.
                requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE} , MY_CAMERA_PERMISSION_CODE );
            } else {
                // The entry is numbered and given a name stamped to the second, so two shots taken
                // in the same second would share one file name.
                cantidadfotos+=1;
                HashMap<String, String> datanum = new HashMap<String, String>();
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                name = "JPEG_" + timeStamp + ".jpg";
                datanum.put("Photo", String.valueOf(cantidadfotos));
                datanum.put("Origen", "Camera");
                datanum.put("File", name);
                TorlezaClass.lphotos.add(datanum);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The lphotos entry is recorded before the camera is launched, so the
                // CAMERA_REQUEST result only has to refresh the grid, or drop it when cancelled.
                fileUri = Uri.fromFile(file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.valueOf(name)));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
                System.out.println("cantidad :" + TorlezaClass.lphotos.size());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera entry was added before launch, so a new adapter is enough to show it; a
        // cancelled shot drops it.
        if (requestCode == CAMERA_REQUEST && resultCode != Activity.RESULT_OK) {
            TorlezaClass.lphotos.remove(TorlezaClass.lphotos.size() - 1);
            // Lowering the counter together with the removed entry lets the next shot reuse the
            // same label number.
            cantidadfotos -= 1;
        }
        if (requestCode == CAMERA_REQUEST) {
            RequestFragment.GridAdapter grid = new RequestFragment.GridAdapter(this.getContext());
            gridview1.setAdapter(grid);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE) {
            // A gallery pick is added only when the result is RESULT_OK; a cancelled pick changes
            // nothing.
            cantidadfotos+=1;
            fileUri = data.getData();
            HashMap<String, String> datanum = new HashMap<String, String>();
            datanum.put("Photo", String.valueOf(cantidadfotos));
            datanum.put("Origen", "Gallery");
            // getPath can return null, for example when the provider has no _data row; the entry
            // is still added, and its cell then shows no image.
            datanum.put("File", getPath(getActivity(), fileUri));

            TorlezaClass.lphotos.add(datanum);
            RequestFragment.GridAdapter grid = new RequestFragment.GridAdapter(this.getContext());
            gridview1.setAdapter(grid);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the date field sends its clicks here; the other buttons have their own anonymous
        // listeners.
        if (v.getId() == R.id.edt_datefrom)
            showDatePickerDialog((EditText) v);
    }


    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        myTorlezaClass.miact = getActivity();
        view = inflater.inflate(R.layout.fragment_request, container, false);
        myTorlezaClass.iniciarproceso(24);


        myTorlezaClass.miact = getActivity();
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
        lydate = (LinearLayout) view.findViewById(R.id.lydate);
        Allow = (TextView) view.findViewById(R.id.textView23);
        NAllow = (TextView) view.findViewById(R.id. textView24);
        final ImageView img = new ImageView(getContext());
        // The background is loaded into an ImageView that is never shown, and its drawable is
        // copied onto the container only on success; on error the layout's own background stays.
        // The URL is PROJECT_URL + "mobile/graphics/backgrounds/" + background3Content.
        Picasso.with(img.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL, TorlezaClass.background3Content))
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        mConstraintLayout.setBackground(img.getDrawable());
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onError() {

                    }
                });

        // Hiding the date row does not clear edt_from. SaveRequest still reads it, so it keeps
        // today's date set below.
        if(TorlezaClass.WORKORDER_NO_DUEDATE.equals("1")){
            lydate.setVisibility(View.GONE);
        }else{
            lydate.setVisibility(View.VISIBLE);
        }

        TorlezaClass.ModuloActivo = "RequestFragment";
        velo = (ConstraintLayout) view.findViewById(R.id.velo);
        // The velo overlay is hidden only when velo3Content is exactly "0".
        if(TorlezaClass.velo3Content.equals("0")){
            velo.setVisibility(View.GONE);
        }else {
            velo.setVisibility(View.VISIBLE);
        }

        LayoutAllow = (View) view.findViewById(R.id.lyAllow);

        // Initial states are set before any listener is attached, so these calls and the ones
        // below do not flip the other switch.
        SwitcheAllow = (Switch) view.findViewById(R.id.switchAllow);
        SwitcheAllow.setChecked(true);
        SwitcheNAllow = (Switch) view.findViewById(R.id.switchNAllow);
        SwitcheNAllow.setChecked(false);

        // Each label joins two resource texts with ", ".
        Allow.setText(myTorlezaClass.consultaresource("188") + ", " + myTorlezaClass.consultaresource("4473"));
        NAllow.setText(myTorlezaClass.consultaresource("189") + ", " + myTorlezaClass.consultaresource("4501"));

        // When opening the unit is not allowed, the row is hidden and the allow switch is
        // unchecked, so SaveRequest sends "0". No listener exists yet, so SwitcheNAllow also stays
        // unchecked.
        if (TorlezaClass.allowOpenUnitForServices.equals("0")) {
            LayoutAllow.setVisibility(View.GONE);
            SwitcheAllow.setChecked(false);
        } else {
            LayoutAllow.setVisibility(View.VISIBLE);
            SwitcheAllow.setChecked(true);
        }

        // The two listeners keep the switches opposite. Turning Allow on sets NAllow off, whose
        // listener sets Allow on again; Allow is already on, so no further change event fires and
        // the chain stops.
        SwitcheAllow.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton btttn,
                                         boolean isChecked)
            {
                SwitcheNAllow.setChecked(!isChecked);
            }
        });

        SwitcheNAllow.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton btttn,
                                         boolean isChecked)
            {
                SwitcheAllow.setChecked(!isChecked);
            }
        });


        edt_email = (EditText) view.findViewById(R.id.edt_email);
        edt_from = (EditText) view.findViewById(R.id.edt_datefrom);
        edt_from.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // Today's date is written in the same MM/dd/yyyy form that SaveRequest cuts by position.
        edt_from.setText(sdf.format(new Date() ));
        // lservices is emptied after iniciarproceso(24) was called above; the spinner listener can
        // find flags only in entries that are present when a selection is made.
        TorlezaClass.lservices.clear();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // lphotos is not cleared here, so photos added earlier and still in the shared list show
        // in the new grid.
        gridview1 = (GridView) view.findViewById(R.id.gridphoto);
        RequestFragment.GridAdapter grid = new RequestFragment.GridAdapter(this.getContext());
        gridview1.setAdapter(grid);

        btnUpload = (Button) view.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Below Android 6 the upload button does nothing. Above it, the gallery/camera
                // chooser opens when isPermissionCamera or else isRequestPermissionCamera returns
                // true, and both branches build the same dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (myTorlezaClass.isPermissionCamera()) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        final View dialogView = inflater.inflate(R.layout.dialogrequest, null);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                        dialogBuilder.setView(dialogView);


                        dialogBuilder.setCancelable(true);
                        final Button gallery = (Button) dialogView.findViewById(R.id.btnGallery);
                        final Button camera = (Button) dialogView.findViewById(R.id.btnCamera);
                        final AlertDialog alertDialog = dialogBuilder.create();

                        gallery.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGallery();
                                alertDialog.dismiss();
                            }
                        });

                        camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TomarFoto();
                                alertDialog.dismiss();
                            }
                        });


                        alertDialog.show();
                    } else {

                        if (myTorlezaClass.isRequestPermissionCamera()) {
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            final View dialogView = inflater.inflate(R.layout.dialogrequest, null);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                            dialogBuilder.setView(dialogView);


                            dialogBuilder.setCancelable(true);
                            final Button gallery = (Button) dialogView.findViewById(R.id.btnGallery);
                            final Button camera = (Button) dialogView.findViewById(R.id.btnCamera);
                            final AlertDialog alertDialog = dialogBuilder.create();

                            gallery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openGallery();
                                    alertDialog.dismiss();
                                }
                            });

                            camera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TomarFoto();
                                    alertDialog.dismiss();
                                }
                            });


                            alertDialog.show();
                        }
                    }

                }

            }
        });

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Order of the submit steps: the acknowledgement (only when it is used and its
                // text is non-empty), then the waiver (when it is used and not yet signed), then
                // SaveRequest. The acknowledgement's accept button keeps the same order.
                if (TorlezaClass.myusesAcknowledgement && TorlezaClass.acknowledgement.length() > 0)
                    showAcknowledgementWindow();
                else {
                    if (TorlezaClass.myusesWaiver && !TorlezaClass.mywaiverSigned)
                        signWaiver();
                    else
                        SaveRequest();
                }
            }
        });

        sp_servicios = (Spinner) view.findViewById(R.id.spservices);
        // The adapter is created empty and kept in a shared field; the spinner listener casts its
        // items to TorlezaClass.clsservicios.
        TorlezaClass.servicios = new ArrayAdapter(getContext(), R.layout.textview_spinner);
        TorlezaClass.servicios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_servicios.setAdapter(TorlezaClass.servicios);
        sp_servicios.setOnItemSelectedListener(myOnItemSelectedListener);

        return view;

    }

    /**
     * Only grantResults[0] is checked, which answers CAMERA because CAMERA is first in the array
     * TomarFoto requests. On a grant, TomarFoto runs again and now passes its permission check.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "camera permission granted", Toast.LENGTH_LONG).show();
                TomarFoto();
            } else {
                Toast.makeText(getContext(), "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the selected service's acknowledgement text. Accept leads to the waiver or straight to
     * SaveRequest; closing the dialog by back or an outside tap saves nothing.
     */
    public void showAcknowledgementWindow() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.dialogacknow, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        final Button acceptButton = (Button) dialogView.findViewById(R.id.btnAccept);
        final TextView txt_acknowledgement = (TextView) dialogView.findViewById(R.id.txt_acknowledgement);

        txt_acknowledgement.setText(TorlezaClass.acknowledgement);


        final AlertDialog alertDialog = dialogBuilder.create();

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TorlezaClass.myusesWaiver && !TorlezaClass.mywaiverSigned) {
                    alertDialog.dismiss();
                    signWaiver();
                } else {
                    alertDialog.dismiss();
                    SaveRequest();
                }
            }
        });

        alertDialog.show();
    }

    public void showDatePickerDialog(EditText editText) {
        // The picker shown is AddVisitorFragment.DatePickerFragment, under the tag "datePicker";
        // it receives the field that it should fill.
        AddVisitorFragment.DatePickerFragment newFragment = AddVisitorFragment.DatePickerFragment.newInstance(editText);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

//*********************** DatePicker ***********************
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private EditText editText;

        /**
         * This factory builds AddVisitorFragment.DatePickerFragment, not this nested class.
         */
        public static AddVisitorFragment.DatePickerFragment newInstance(EditText editText) {
            AddVisitorFragment.DatePickerFragment fragment = new AddVisitorFragment.DatePickerFragment();
            fragment.setEditText(editText);
            return fragment;
        }

        /**
         * Opens the picker on today's date unless the field holds a date that can be parsed.
         * Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();

            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            // Start from the date already in the EditText, if any
            if(editText.getText().toString().length() > 0) {

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                Date convertedDate;
                try {
                    // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next
                    // year rather than failing. Text that cannot be parsed lands in a catch, and
                    // the picker keeps today's date.
                    convertedDate = sdf.parse(editText.getText().toString());
                    Calendar savedcalendar = Calendar.getInstance();
                    savedcalendar.setTime(convertedDate);
                    yy = savedcalendar.get(Calendar.YEAR);
                    mm = savedcalendar.get(Calendar.MONTH);
                    dd = savedcalendar.get(Calendar.DAY_OF_MONTH);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }

            }

            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // The picker's month is zero-based, hence the +1; mm 0 and dd 5 give "01/05/" followed
            // by the year padded to four digits.
            String newDate = String.format("%02d", mm + 1) + "/" + String.format("%02d", dd) + "/" + String.format("%04d", yy);
            editText.setText(newDate);
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }


    /**
     * Shows the service's waiver page with a signature field and an optional notes field. Accept
     * requires a signature that is not blank, then flags the waiver and calls SaveRequest. Cancel
     * closes without saving.
     */
    public void signWaiver() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.dialogwaiver, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        final Button acceptButton = (Button) dialogView.findViewById(R.id.btnAccept);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        final TextView txt_signature = (TextView) dialogView.findViewById(R.id.txt_signature);
        final TextView txt_notes = (TextView) dialogView.findViewById(R.id.txt_notes);
        final TextView tsignature = (TextView) dialogView.findViewById(R.id.tsignature);
        final TextView tnotes = (TextView) dialogView.findViewById(R.id.tnotes);
        final LinearLayout lynotes = (LinearLayout) dialogView.findViewById(R.id.lynotes);

        webView = (WebView) dialogView.findViewById(R.id.webview);
        // For serviceID "7" the template is "waiver-service-7.htm". PROJECT_URL must end with "/"
        // because "services/" is appended directly; the background URL above has the same rule
        // with "mobile/".
        final String TEMPLATE_FILE = "waiver-service-%s.htm";
        final String REPORT_URL = "%sservices/templates/%s?flag=%s";

        String TEMPLATE_FILEWAIVER = String.format(TEMPLATE_FILE, serviceID);
        // The query flag is myTorlezaClass.getDate(), so the final URL is PROJECT_URL +
        // "services/templates/" + template + "?flag=" + that value.
        String siteURL = String.format(REPORT_URL, TorlezaClass.PROJECT_URL, TEMPLATE_FILEWAIVER, myTorlezaClass.getDate());
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // A wide viewport together with the smallest initial scale opens the page zoomed out to
        // its full width.
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(1);

        webView.setWebChromeClient(new WebChromeClient());
        // A fully transparent background lets the dialog's own background show behind the page.
        webView.setBackgroundColor(0x00000000);

        acceptButton.setText(myTorlezaClass.consultaresource("245"));
        cancelButton.setText(myTorlezaClass.consultaresource("187"));
        tsignature.setText(myTorlezaClass.consultaresource("1555"));
        tnotes.setText(myTorlezaClass.consultaresource("125"));

        System.out.println("siteURL: " + siteURL);

        webView.loadUrl(siteURL);


        if (TorlezaClass.mywaiverAdditionalInfo) {
            lynotes.setVisibility(View.VISIBLE);
        } else {
            lynotes.setVisibility(View.GONE);
        }

        // Each call builds a new dialog, so the fields start empty and nothing typed in an earlier
        // waiver is shown.
        txt_signature.setText("");
        txt_notes.setText("");


        final AlertDialog alertDialog = dialogBuilder.create();

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are trimmed before they are stored, so a signature made only of
                // spaces counts as empty. Then the alert is shown and the dialog stays open. The
                // notes are stored even when their row is hidden, in which case they are empty.
                TorlezaClass.mySignature = txt_signature.getText().toString().trim();
                TorlezaClass.myNote = txt_notes.getText().toString().trim();
                if (TorlezaClass.mySignature.length() == 0)
                    myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, myTorlezaClass.consultaresource("4534"));
                else {
                    // blnCreateWaiver is set to true before SaveRequest, and this method never
                    // sets it back to false.
                    TorlezaClass.blnCreateWaiver = true;
                    alertDialog.dismiss();
                    SaveRequest();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling stores nothing and does not save the request; the signature and notes
                // fields from an earlier accept keep their values.
                alertDialog.dismiss();

            }
        });

        alertDialog.show();

    }
}
