/*
 * Shows the user's profile from values already held in TorlezaClass statics: the name, the unit, a
 * user type label, and a photo and background fetched from the portal. Everything runs in
 * onCreateView, and the only downloads are the two images. Picasso loads each asynchronously into
 * a detached ImageView and copies it onto the real view on success. The two unit sections are
 * hidden when unitStatus is "0".
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UserFragment extends Fragment {
    TextView Nombre;
    TextView Unidad;
    TextView Residencia;
    TextView TipoUsuario;
    ImageView ImgPrincipal;

    private CoordinatorLayout mConstraintLayout;
    private LinearLayout linearlayout1;
    private LinearLayout linearlayout2;
    private TorlezaClass myTorlezaClass = new TorlezaClass();

    View view;

    /**
     * Returns the text of the element's first child only when that child is character data, such
     * as text or CDATA. An empty element, or one that starts with a child element, gives "". Later
     * text siblings are not joined.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        myTorlezaClass.miact=getActivity();

        view = inflater.inflate(R.layout.userid_fragment, container, false);

        Nombre=(TextView) view.findViewById(R.id.txt_name);
        Unidad = (TextView) view.findViewById(R.id.txt_unidad);
        TipoUsuario= (TextView) view.findViewById(R.id.txt_userType);

        // Both images load into detached ImageViews, and their drawables are later set as view
        // backgrounds rather than image content. On failure the target view keeps what it had.
        final ImageView img= new ImageView(getContext());
        final ImageView Img2= new ImageView(getContext());

        mConstraintLayout= (CoordinatorLayout) view.findViewById(R.id.container);
        linearlayout1= (LinearLayout) view.findViewById(R.id.linearlayout1);
        linearlayout2= (LinearLayout) view.findViewById(R.id.linearlayout2);

        TorlezaClass.ModuloActivo="UserIDFragment";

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

        Nombre.setText(TorlezaClass.NameUserID);
        Unidad.setText(TorlezaClass.unit);
        Unidad.setText(TorlezaClass.unit);

        final ImageView imagen = (ImageView) view.findViewById(R.id.img_User);
        // The photo URL is PROJECT_URL, then graphics/users/U, the UserID and .jpg, so a UserID of
        // "42" requests U42.jpg. On success the photo becomes img_User's background; on error
        // nothing changes.
        Picasso.with(Img2.getContext())
                .load(String.format("%sgraphics/users/U%s.jpg",TorlezaClass.PROJECT_URL,TorlezaClass.UserID))
                .into(Img2, new Callback() {
                    @Override
                    public void onSuccess() {
                        imagen.setBackground(Img2.getDrawable());
                    }
                    @TargetApi(21)
                    @Override
                    public void onError() {

                    }
                });

        System.out.println("Imagen: " +String.format("%sgraphics/users/U%s.jpg",TorlezaClass.PROJECT_URL,TorlezaClass.UserID) );

        //Datos del Usuario
        if (TorlezaClass.userType.equals("0"))
            TipoUsuario.setText("NONE");
        else if (TorlezaClass.userType.equals("1"))
            TipoUsuario.setText("Owner");
        else if (TorlezaClass.userType.equals("2"))
            TipoUsuario.setText("Resident");
        else if (TorlezaClass.userType.equals("5"))
            TipoUsuario.setText("Resident Owner");
        else if (TorlezaClass.userType.equals("3"))
            TipoUsuario.setText("Tenant");
        else if (TorlezaClass.userType.equals("-3"))
            TipoUsuario.setText("Guest");
        else if (TorlezaClass.userType.equals("4"))
            TipoUsuario.setText("Departamental");

        // INVISIBLE rather than GONE keeps the two sections' space, so the layout does not shift.
        // Any unitStatus other than "0" shows them.
        if (TorlezaClass.unitStatus.equals("0")){
            linearlayout1.setVisibility(View.INVISIBLE);
            linearlayout2.setVisibility(View.INVISIBLE);
        }else{linearlayout1.setVisibility(View.VISIBLE);
            linearlayout2.setVisibility(View.VISIBLE);}


        return view;
    }

}
