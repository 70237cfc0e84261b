/*
 * Shows the detail of one promotion. onCreateView inflates the layout and binds the views. It then
 * calls RequestInfo, which reads the row for the static TorlezaClass.promotionID, fills the text
 * views and stores the link, website, phone and logo targets in fields. Next it loads the logo
 * through Picasso into an off-screen ImageView, hides each button whose target is empty, and
 * attaches click listeners. Those listeners open the dialer, the link, or the website or address.
 * RequestInfo must run after the views are bound, because it writes their text.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DetailMarketPlace extends Fragment {
    View view;
    private LinearLayout lybutton1,lybutton2,lybuttonCall;

    TextView txtTitulo,txtCondition,txtAsitionalInformation;
    String Condicion="";

    Button Button1, Button2,ButtonCall;

    ImageView   ImgPrincipal;
    String  textbtn1 = "",
            textbtn2 = "",
            textbtncall = "",
            Celular = "",
            Texto = "",
            UrlImagen = "";
    /// Instancia de la clase TorlezaClass
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    private CoordinatorLayout mConstraintLayout;

    /**
     * Returns the text of the element's first child when that child is a text or CDATA node. A
     * missing first child, or one of any other kind, gives an empty string.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Always returns true, even when no row matches. In that case the target fields keep their
     * previous values (empty on first use) and the views keep their layout text.
     */
    public boolean RequestInfo()
    {
        String sSQLCmd2 = "";
        // The placeholder is bound to promotionID. Column indexes read below follow this select
        // list: 5 promotionName, 8 condition, 9 additionalInformation, 10 link.
        sSQLCmd2 = "Select promotionID, typeID, fromm, datePlaced, until, promotionName, type,  " +
                "discount, condition, additionalInformation, link from COMPANIES where promotionID= ?  group by promotionID, typeID, fromm, datePlaced, until, promotionName, type,  " +
                "discount, condition, additionalInformation, link order by companyName asc";
        myTorlezaClass.opendb();
        // The previous detail's cursor is read no more.
        if (TorlezaClass.myrsPromotion != null) TorlezaClass.myrsPromotion.close();
        // The cursor is stored in a static field, so it stays open after this method returns until
        // the next call closes it.
        TorlezaClass.myrsPromotion = myTorlezaClass.db2.rawQuery(sSQLCmd2, new String[]{TorlezaClass.promotionID});

        if(TorlezaClass.myrsPromotion.getCount() >0)
        {
            // Only the first matching row is read; any further rows are ignored.
            TorlezaClass.myrsPromotion.moveToFirst();
            Cursor myrs = TorlezaClass.myrsPromotion;
            // Button captions come from consultaresource lookups rather than from the row.
            Button1.setText(myTorlezaClass.consultaresource("4493"));
            Button2.setText(myTorlezaClass.consultaresource("4494"));
            ButtonCall.setText(myTorlezaClass.consultaresource("4309"));


            // The link column becomes the target that Button1 opens.
            textbtn1=myrs.getString(10);
            // The website, phone and logo come from static TorlezaClass fields, but they are
            // copied only when a row was found.
            textbtn2=TorlezaClass.companyWebsite;
            textbtncall=TorlezaClass.companyPhone;

            txtTitulo.setText(myrs.getString(5));
            txtCondition.setText(myrs.getString(8));
            txtAsitionalInformation.setText(myrs.getString(9));
            UrlImagen=TorlezaClass.CompanyLogo;

        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The helper gets the hosting activity before any of the calls below use it.
        myTorlezaClass.miact =getActivity();
        view = inflater.inflate(R.layout.detailmarket_fragment,container,false);
        Button1=view.findViewById(R.id.Button1);
        Button2=view.findViewById(R.id.Button2);
        ButtonCall=view.findViewById(R.id.ButtonCall);
        lybutton1=view.findViewById(R.id.lybutton1);
        lybutton2=view.findViewById(R.id.lybutton2);
        lybuttonCall=view.findViewById(R.id.lybuttonCall);



        TorlezaClass.ModuloActivo= "DetailMarket";

        txtTitulo=view.findViewById(R.id.txtTitulo);
        txtCondition=view.findViewById(R.id.txtCondition);
        txtAsitionalInformation=view.findViewById(R.id.txtAdditionalInformation);

        // This ImageView is never added to the layout; it serves only as Picasso's target, and its
        // drawable is copied onto Img2.
        final ImageView img = new ImageView(getContext());
        mConstraintLayout =  view.findViewById(R.id.container);

        // This runs before the visibility checks below, because they read textbtn1 and
        // textbtncall, which RequestInfo fills.
        RequestInfo();

        //////////// imagen principal
        ImageView Img2 = view.findViewById(R.id.imageView3);
        // Img2 stays hidden until the logo loads; if the load fails, it remains hidden.
        Img2.setVisibility(View.GONE);
        System.out.println("dURLIMAGEN :" + String.format("%sgraphics/clicktocall/%s", TorlezaClass.PROJECT_URL,UrlImagen));

        com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                Img2.setVisibility(View.VISIBLE);
                Img2.setBackground(img.getDrawable());
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {
                Img2.setVisibility(View.GONE);
            }
        };

        Picasso.with(img.getContext())
                .load(TorlezaClass.CompanyLogo)
                .into(img, callback);

        // Each button is shown only when it has a non-empty target, so a promotion without a phone
        // gets no call button.
        if(textbtncall.length() == 0)
        {
            ButtonCall.setVisibility(View.GONE);
        }
        else {
            ButtonCall.setVisibility(View.VISIBLE);

        }
        if(textbtn1.length() == 0)
        {
            Button1.setVisibility(View.GONE);
        }
        else
        {
            Button1.setVisibility(View.VISIBLE);
        }

        // Button2 is shown when either the address or the website is set, matching its click
        // handler, which prefers the address.
        if(TorlezaClass.companyAddress.length() == 0 && TorlezaClass.companyWebsite.length() == 0 )
        {
            Button2.setVisibility(View.GONE);

        }
        else
        {
            Button2.setVisibility(View.VISIBLE);

        }

        ButtonCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                sendIntent.setData(Uri.parse("tel: " + textbtncall));
                startActivity(sendIntent);
            }
        });
        Button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(textbtn1));
                startActivity(intent);
            }
        });
        // Opens the website, or the address in maps when one is set
        Button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // An empty address falls back to the website. Otherwise the address is URL-encoded
                // into a maps query; for example, "12 Main St" becomes q=12%20Main%20St.
                if(TorlezaClass.companyAddress.equals("")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(textbtn2));
                }
                else
                {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://maps.google.co.in/maps?q=" +Uri.encode(TorlezaClass.companyAddress)));
                }
                startActivity(intent);
            }
        });




        return view;
    }




}
