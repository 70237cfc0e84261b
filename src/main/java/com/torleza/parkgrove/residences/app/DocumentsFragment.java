/*
 * Lists documents from a local database (through TorlezaClass's db2), filtered by the category
 * chosen in a spinner or by a name search, and opens a tapped document's file by URL in an outside
 * viewer. onCreateView wires everything up. Selecting a category reads its sort flag through
 * fijarpositionCategory and calls onlistviewdocuments, and the search button calls busqueda, which
 * calls onlistviewdocuments2. A change to the text of textView5 reloads the current category. Each
 * load stores its cursor in the shared TorlezaClass.myrs, which fijarposition reads to set docID,
 * categoryID and filename for taps and long presses; rows with _id 0 are subcategory headings, and
 * tapping one loads that subcategory.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class DocumentsFragment extends Fragment {
    private static int pcli;
    /**
     * Per-fragment helper that owns db2 and its open and close calls; both list loaders open it
     * before querying and close it after the adapter is set.
     */
    private TorlezaClass myTorlezaClass=new TorlezaClass();
    ListView lv;
    /**
     * categoryID, docID and filename describe the row last chosen through fijarposition;
     * categoryID is also reset from the spinner before each category load.
     */
    public String categoryID;
    public String docID;
    public String filename;
    private static Spinner sp_categorias;
    EditText txtBusqueda;
    ImageButton btn_search;
    ImageButton btn_cancel;
    /**
     * Holds the last trimmed search text that busqueda passed on.
     */
    String buscarcliente="";
    private ProgressDialog dialog;
    private Handler handler;
    private CoordinatorLayout mConstraintLayout;
    private ConstraintLayout velo;
    public TextView textView5;

    /**
     * Both items show a confirmation dialog that only its buttons can dismiss, because
     * setCancelable(false) ignores back presses and outside touches. The row they act on is the
     * one fijarposition stored in TorlezaClass.pcli during the long press.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //Descubrimos las propiedades del Context
        AdapterView.AdapterContextMenuInfo info=
                (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.edit:
                AlertDialog.Builder edit=new AlertDialog.Builder(getContext());
                edit.setMessage("Are you sure you want to modify?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Opens the pressed row (chosen on the long press), as a tap does.
                                lv.performItemClick(null, TorlezaClass.pcli, 0);
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert=edit.create();
                alert.show();
                return true;
            case R.id.delete:
                AlertDialog.Builder delete=new AlertDialog.Builder(getContext());
                delete.setMessage("Are you sure you want to delete?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert2=delete.create();
                alert2.show();
                return true;
            default:return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the edit and delete menu from R.menu.context_menu; it runs when the long-press
     * listener calls openContextMenu.
     */
    public void  onCreateContextMenu(ContextMenu contextMenu,View v,
                                     ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu,v,contextMenuInfo);
        MenuInflater menuInflater=getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.context_menu,contextMenu);
    }

    /**
     * Root view, kept so the long-press listener can register and open the context menu on it.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The helper receives the hosting activity before iniciarproceso or any database call uses
        // it.
        myTorlezaClass.miact = this.getActivity();
        view= inflater.inflate(R.layout.documents_fragment, container, false);
        lv= (ListView) view.findViewById(R.id.lv_documents);
        // The long-press handler consumes the press by returning true, so the menu shown is the
        // one it opens itself.
        lv.setOnItemLongClickListener(listContentOnItemLongClickListener);
        //Background
        final ImageView img = new ImageView(getContext());
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
        // The image is loaded into an ImageView that is never added to the layout. On success its
        // drawable becomes the container's background, and on error the layout keeps its own
        // background. For example, background3Content "b.jpg" loads PROJECT_URL +
        // "mobile/graphics/backgrounds/b.jpg".
        Picasso.with(img.getContext()).load(String.format("%smobile/graphics/backgrounds/%s",TorlezaClass.PROJECT_URL,TorlezaClass.background3Content)).into(img, new Callback() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onSuccess() {
                mConstraintLayout.setBackground(img.getDrawable());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onError() {
            }
        });
        // fin del backround
        TorlezaClass.ModuloActivo="DocumentsFragment";
        velo = (ConstraintLayout) view.findViewById(R.id.velo);
        // The overlay is hidden only when velo3Content is exactly "0"; any other value shows it.
        if (TorlezaClass.velo3Content.equals("0")) { velo.setVisibility(View.GONE); } else { velo.setVisibility(View.VISIBLE); }
        myTorlezaClass.iniciarproceso(12);
        textView5=(TextView) view.findViewById(R.id.errorTextWeb3);
        // Any change to this text view's text reloads the list for the spinner's selected
        // category, so whatever sets that text also triggers a refresh.
        textView5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Needs a selected spinner item; getSelectedItem returns null while the category
                // adapter is empty.
                categoryID = ((TorlezaClass.clscategorias) sp_categorias.getSelectedItem()).getValue();
                onlistviewdocuments(categoryID,TorlezaClass.Orderby);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A tap first loads the row into docID, categoryID and filename. A heading row (docID "0")
        // reloads the list with its own categoryID, which moves the user down into that
        // subcategory; any other row opens its file URL with ACTION_VIEW.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                fijarposition(position);
                if (docID.equals("0")){
                onlistviewdocuments(categoryID,TorlezaClass.Orderby);
                }else {
                    Intent myintent = new Intent(Intent.ACTION_VIEW);
                    // The URL is built from docID plus the extension after the last dot of
                    // filename. For example, docID "42" and "lease.pdf" give PROJECT_URL +
                    // "graphics/" + PROJECT_ID + "/42.pdf"; a name without a dot adds none.
                    String extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
                    myintent.setData(Uri.parse(TorlezaClass.PROJECT_URL+"graphics/"+TorlezaClass.PROJECT_ID+"/"+docID+extension));
                    System.out.println("documents :"+TorlezaClass.PROJECT_URL+"graphics/"+TorlezaClass.PROJECT_ID+"/"+docID+extension);
                    startActivity(myintent);
                }
            }
        });
        //Categories
        sp_categorias = (Spinner) view.findViewById(R.id.sp_categorias);
        // The category adapter starts empty and is kept in a static TorlezaClass field, so it can
        // be reached from outside this fragment.
        TorlezaClass.categorias = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
        TorlezaClass.categorias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_categorias.setAdapter(TorlezaClass.categorias);
        // Each category selection reloads the list through myOnItemSelectedListener.
        sp_categorias.setOnItemSelectedListener(myOnItemSelectedListener);
        //fin  Category
        //Busqueda
        txtBusqueda= (EditText)view.findViewById(R.id.edtxtbusqueda);
        btn_search= (ImageButton)view.findViewById(R.id.imb_search);
        // The first press swaps the spinner for the search box and cancel button. A search runs
        // only when the box already holds text, so the user types and then presses again to
        // search.
        btn_search.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                sp_categorias.setVisibility(View.GONE);
                txtBusqueda.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
                if (txtBusqueda.length()>0){
                    busqueda();
                }

            }
        });
        btn_cancel = (ImageButton) view.findViewById(R.id.imb_cancel);
        txtBusqueda.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        // Cancel clears the search, brings the spinner back and reloads the selected category,
        // replacing the filtered list from onlistviewdocuments2.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBusqueda.setText("");
                sp_categorias.setVisibility(View.VISIBLE);
                txtBusqueda.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                categoryID = ((TorlezaClass.clscategorias) sp_categorias.getSelectedItem()).getValue();
                onlistviewdocuments(categoryID,TorlezaClass.Orderby);
            }
        });
        // Registered for the list itself too, in addition to the root view registered on each long
        // press.
        registerForContextMenu(lv);
        return view;
    }
    /**
     * Runs one of three queries, publishes the cursor as TorlezaClass.myrs, binds it to the list
     * through SpecialAdapter, closes the cursor it replaced and then closes the helper's database.
     * categoriaID "-1" lists every document with the highest ID first and ignores OrderBy.
     * Otherwise OrderBy "1" sorts by name ascending and any other value sorts descending.
     */
    public void onlistviewdocuments(String categoriaID, String OrderBy){
        Cursor myrs1;
        myTorlezaClass.opendb();
        if (categoriaID.equals("-1")) {
            String query3 = String.format("Select docID as _id,categoryID,documentName, fileName, category,keyWords,expirationDate,postedOn from Documents order by ID desc");
            myrs1 = myTorlezaClass.db2.rawQuery(query3, null);
        }else{
            // The two branches differ only in the final sort direction. Each joins the category's
            // documents with heading rows (_id 0, documentName set to the category name, other
            // text columns empty) for child categories that have documents or appear in
            // subcategorias. UNION drops the duplicate when a child passes both tests. For
            // example, categoriaID "5" with OrderBy "1" gives category 5's documents and its
            // qualifying child categories in one A to Z list.
            if (OrderBy.equals("1")) {
                String query2 = String.format("Select docID as _id,categoryID,documentName, fileName, category,keyWords,expirationDate,postedOn\nfrom Documents where categoryID= ? union\n" +
                        "Select 0 as _id,categoryID,category as documentName, '' as fileName, '' as category,\n'' as keyWords, '' as expirationDate, '' as postedOn from CATEGORIAS where subCategoryOf= ? and categoryID in (Select categoryID from Documents)\n" +
                        "  union\n" +
                        "Select 0 as _id,categoryID,category as documentName, '' as fileName, '' as category,\n" +
                        "'' as keyWords, '' as expirationDate, '' as postedOn from CATEGORIAS where subCategoryOf= ? \n" +
                        "and categoryID in (Select categoryID from subcategorias) order by documentName asc");
                // The same id fills all three ? placeholders, one per SELECT.
                myrs1 = myTorlezaClass.db2.rawQuery(query2, new String[] { String.valueOf(categoriaID),String.valueOf(categoriaID),String.valueOf(categoriaID) });
            }else{
                String query1 = String.format("Select docID as _id,categoryID,documentName, fileName, category,keyWords,expirationDate,postedOn\n" +
                        "from Documents where categoryID= ? union\n" +
                        "Select 0 as _id,categoryID,category as documentName, '' as fileName, '' as category,\n" +
                        "'' as keyWords, '' as expirationDate, '' as postedOn from CATEGORIAS where subCategoryOf= ? and categoryID in (Select categoryID from Documents)\n" +
                        "  union\n" +
                        "Select 0 as _id,categoryID,category as documentName, '' as fileName, '' as category,\n" +
                        "'' as keyWords, '' as expirationDate, '' as postedOn from CATEGORIAS where subCategoryOf= ? \n" +
                        "and categoryID in (Select categoryID from subcategorias) order by documentName desc");
                myrs1 = myTorlezaClass.db2.rawQuery(query1, new String[] { String.valueOf(categoriaID),String.valueOf(categoriaID),String.valueOf(categoriaID) });
            }
        }
        TorlezaClass.myrs=myrs1;
        // The "_id" alias on docID supplies the column a cursor adapter requires. The four mapped
        // columns fill the row's ID, name, posted-on and category text views.
        SimpleCursorAdapter simpleCursorAdapter = new SpecialAdapter(getContext(), R.layout.list_documents,
                TorlezaClass.myrs,
                new String[] {"_id", "documentName","postedOn","category" },new int[] {R.id.txt_docID,R.id.txt_name,R.id.txt_postedOn,R.id.txt_category });

        // The binder returns false for every column, so SimpleCursorAdapter falls back to its
        // default text binding.
        simpleCursorAdapter.setViewBinder(myViewBinder);

        // Looked up through the activity rather than through lv, so this needs the fragment's view
        // to be attached to the activity.
        ListView lv1 = (ListView) getActivity().findViewById(R.id.lv_documents);
        // The replaced list's cursor is read no more once the new one is set.
        Cursor replaced = lv1.getAdapter() == null ? null : ((SimpleCursorAdapter) lv1.getAdapter()).getCursor();

        lv1.setAdapter(simpleCursorAdapter);
        if (replaced != null) replaced.close();
        myTorlezaClass.closedb();


    }
    /**
     * A position above -1 excludes AdapterView.INVALID_POSITION. The sort flag is read by
     * fijarpositionCategory before the load, so the new order applies at once.
     */
    private AdapterView.OnItemSelectedListener myOnItemSelectedListener=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position>-1) {
                categoryID = ((TorlezaClass.clscategorias) sp_categorias.getSelectedItem()).getValue();
                fijarpositionCategory(position);
                onlistviewdocuments(categoryID,TorlezaClass.Orderby);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Stores the pressed row first, so the edit item later knows which row to open, then opens the
     * menu on the root view.
     */
    private AdapterView.OnItemLongClickListener listContentOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
            fijarposition(position);
            registerForContextMenu(DocumentsFragment.this.view);
            getActivity().openContextMenu(DocumentsFragment.this.view);
            return true;
        }
    };
    /**
     * Position -1 falls back to the first row. The method reads column 0 (_id, the docID), column
     * 1 (categoryID) and column 3 (fileName) from the shared cursor, so it must run after a load
     * has set TorlezaClass.myrs and the position must be in range.
     */
    private void fijarposition(int position){
        if(position==-1) {
            TorlezaClass.myrs.moveToFirst();
        }else {
            TorlezaClass.myrs.moveToPosition(position);
        }
        // The stored position is what the edit item passes to performItemClick.
        TorlezaClass.pcli = TorlezaClass.myrs.getPosition();
        categoryID = TorlezaClass.myrs.getString(1);
        docID = TorlezaClass.myrs.getString(0);
        filename = TorlezaClass.myrs.getString(3);
    }
    /**
     * The spinner position indexes TorlezaClass.myrscategory, so the spinner's items must be in
     * the same order as that cursor's rows. Column 2 becomes TorlezaClass.Orderby, which
     * onlistviewdocuments compares with "1".
     */
    private void fijarpositionCategory(int position){
        if(position==-1) {
            TorlezaClass.myrscategory.moveToFirst();
        }else {
            TorlezaClass.myrscategory.moveToPosition(position);
        }
        TorlezaClass.Orderby = TorlezaClass.myrscategory.getString(2);
    }
    /**
     * Reuses a fragment already registered under tag, or creates one from its class name, and puts
     * it in R.id.fragment_container.
     */
    private void replaceFragment(String fragName, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), fragName);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.commit();
    }
    private SimpleCursorAdapter.ViewBinder myViewBinder = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

            return false;
        }
    };
    /**
     * Searches all categories at once. The criteria is wrapped in % signs and matched with LIKE
     * against documentName, with the newest postedOn first; for example, "lease" becomes "%lease%"
     * and matches names containing it anywhere. The list is replaced even when nothing matches,
     * and an alert then says so.
     */
    public void onlistviewdocuments2(String criteria){
        Cursor myrs1;
        myTorlezaClass.opendb();
        String query2 = String.format("Select docID as _id,categoryID,documentName, fileName, category,keyWords,expirationDate,postedOn from Documents where " + " documentName " + " like  ? order by postedOn desc");
        myrs1 = myTorlezaClass.db2.rawQuery("Select docID as _id,categoryID,documentName, fileName, category,keyWords,expirationDate,postedOn from Documents where " + " documentName " + " like  ? order by postedOn desc", new String[] { String.valueOf("%"+criteria+"%")});
        TorlezaClass.myrs=myrs1;
        SimpleCursorAdapter simpleCursorAdapter = new SpecialAdapter(getContext(), R.layout.list_documents,
                TorlezaClass.myrs,
                new String[] {"_id", "documentName","postedOn","category" },new int[] {R.id.txt_docID,R.id.txt_name,R.id.txt_postedOn,R.id.txt_category });

        simpleCursorAdapter.setViewBinder(myViewBinder);

        ListView lv1 = (ListView) getActivity().findViewById(R.id.lv_documents);
        // The replaced list's cursor is read no more once the new one is set.
        Cursor replaced = lv1.getAdapter() == null ? null : ((SimpleCursorAdapter) lv1.getAdapter()).getCursor();

        lv1.setAdapter(simpleCursorAdapter);
        if (replaced != null) replaced.close();
        myTorlezaClass.closedb();
        if (TorlezaClass.myrs.getCount() > 0) {
        } else {
            myTorlezaClass.showalert("Documents", "There are no documents matching this search criteria!");
        }
    }
    /**
     * Trims the box's text, so whitespace-only input such as "  " runs no search and leaves the
     * list unchanged.
     */
    private void busqueda(){
        buscarcliente = txtBusqueda.getText().toString().trim();
        if (buscarcliente.length()!=0) {
            onlistviewdocuments2(buscarcliente);
        }
    }
    /**
     * Cursor adapter for document rows; each row comes from super.getView, which binds the mapped
     * columns.
     */
    public class SpecialAdapter extends SimpleCursorAdapter {
        public SpecialAdapter(Context context, int layout, Cursor c, String[] from,
                              int[] to) {
            super(context, layout, c, from, to);
        }
        public View getView(int pos, View convertView, ViewGroup parent) {
            View v = super.getView(pos, convertView, parent);
            if (convertView==null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi.inflate(R.layout.list_documents, null, true);
                final TextView txt = (TextView) v.findViewById(R.id.txt_docID);
                final TextView txt1 = (TextView) v.findViewById(R.id.txt_from);
                final TextView txt2 = (TextView) v.findViewById(R.id.txtuntil);
                String myhtml= txt.getText().toString();

            }
            return v;
        }
    }
    /**
     * Callbacks for a tap on a card and on its two buttons, each given the tapped view and its
     * list position.
     */
    public interface OnItemTouchListener {
        void onCardViewTap(View view, int position);

        void onButton1Click(View view, int position);

        void onButton2Click(View view, int position);
    }

}
