/*
 * Shows a contact screen inside a fragment. onCreateView loads a themed background, then calls
 * RequestInfo, which downloads an XML menu and copies the entry whose caption matches
 * TorlezaClass.Titulo into string fields for three buttons, a legend and a picture name.
 * onCreateView then reads those fields to fill in the legend, load the picture, and label, hide
 * and wire each button. The label of each button is the text before its first "^". For Button1 and
 * Button2 the text between that "^" and the first "|" picks the action, while the call button
 * dials the rest after "^". The fields are shared between RequestInfo and the click listeners, so
 * RequestInfo has to run before anything reads them.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.content.Intent;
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

import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ContactsManager extends Fragment {
    private CoordinatorLayout mConstraintLayout;
    /**
     * Action keyword of the last clicked button; the Button1 and Button2 listeners both overwrite
     * it on every click before branching on it.
     */
    String Condicion = "";
    View view;
    private LinearLayout lybutton1, lybutton2, lybuttonCall;
    Button Button1;
    Button Button2;
    Button ButtonCall;
    ImageView ImgPrincipal;
    TextView viewText;
    /**
     * Raw button strings filled by RequestInfo; they start as "", so a failed load or a missing
     * caption match leaves each button's row hidden.
     */
    String textbtn1 = "";
    String textbtn2 = "";
    String textbtncall = "";
    String Celular = "";
    /**
     * Legend text, shown with each "||" turned into a line break; UrlImagen holds only a file name
     * that onCreateView appends to the picture folder URL.
     */
    String Texto = "";
    String UrlImagen = "";

    private TorlezaClass myTorlezaClass = new TorlezaClass();

    /**
     * Returns the data of the element's first child when that child is a text or CDATA node, and
     * "" when the element has no children or starts with another element, so <c2cButton1/> yields
     * "".
     */
    public static String getCharacterDataFromElement (Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }


    /**
     * Parses the XML straight from the URL with DocumentBuilder.parse, which fetches it itself.
     * For each <item>, it checks the direct child elements for one named caption in any letter
     * case, and compares that caption's first child value with TorlezaClass.Titulo, also ignoring
     * case. On a match it reads the first c2cButton1, c2cButton2, c2cButtonCall, c2cLegend and
     * c2cPicture found anywhere under that item, and a later matching item overwrites an earlier
     * one. Parse, setup and I/O failures each print the trace and show the same alert.
     */
    public boolean RequestInfo() {
        String urlRequestMenu = "%ssystem/getMainMenu.aspx?new=1";
        String url = String.format(urlRequestMenu,
                TorlezaClass.PROJECT_URL);
        System.out.println("urlRequestMenu :" + url);

        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // download the file
            Document doc = db.parse(url);
            Element root = doc.getDocumentElement();
            NodeList items = root.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                for (int i2 = 0; i2 < item.getChildNodes().getLength(); i2++) {
                    Node m1 = item.getChildNodes().item(i2);
                    if (m1.getNodeType() == Node.ELEMENT_NODE) {
                        Element m2 = (Element) m1;
                        if (m2.getNodeName().equalsIgnoreCase("caption")) {
                            Node tex = m2.getChildNodes().item(0);
                            if (tex.getNodeValue().equalsIgnoreCase(TorlezaClass.Titulo)) {
                                Element element2 = (Element) items.item(i);
                                NodeList c2cButton1 = element2.getElementsByTagName("c2cButton1");
                                Element line = (Element) c2cButton1.item(0);
                                textbtn1 = getCharacterDataFromElement(line);
                                System.out.println("Contacts URL : textbtn1" + textbtn1);
                                NodeList c2cButton2 = element2.getElementsByTagName("c2cButton2");
                                line = (Element) c2cButton2.item(0);
                                textbtn2 = getCharacterDataFromElement(line);
                                System.out.println("Contacts URL : textbtn2" + textbtn2);
                                NodeList c2cButtonCall = element2.getElementsByTagName("c2cButtonCall");
                                line = (Element) c2cButtonCall.item(0);
                                textbtncall = getCharacterDataFromElement(line);
                                System.out.println("Contacts URL : textbtncall" + textbtncall);
                                NodeList c2cLegend = element2.getElementsByTagName("c2cLegend");
                                line = (Element) c2cLegend.item(0);
                                Texto = getCharacterDataFromElement(line);
                                NodeList c2cPicture = element2.getElementsByTagName("c2cPicture");
                                line = (Element) c2cPicture.item(0);
                                UrlImagen = getCharacterDataFromElement(line);
                            }
                        }
                    }
                }

            }
        } catch (SAXException e) {
            e.printStackTrace();
            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The contacts could not be loaded, please try again");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The contacts could not be loaded, please try again");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The contacts could not be loaded, please try again");
        } catch (IOException e) {
            e.printStackTrace();
            myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The contacts could not be loaded, please try again");
        }
        // The result is false on every path; onCreateView ignores it and reads the fields instead.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before RequestInfo runs, because RequestInfo's failure path calls showalert on this
        // same instance.
        myTorlezaClass.miact = getActivity();

        view = inflater.inflate(R.layout.contact_fragment, container, false);
        Button1 = (Button) view.findViewById(R.id.Button1);
        Button2 = (Button) view.findViewById(R.id.Button2);
        ButtonCall = (Button) view.findViewById(R.id.ButtonCall);
        lybutton1 = (LinearLayout) view.findViewById(R.id.lybutton1);
        lybutton2 = (LinearLayout) view.findViewById(R.id.lybutton2);
        lybuttonCall = (LinearLayout) view.findViewById(R.id.lybuttonCall);

        TorlezaClass.ModuloActivo= "ClickToCall";
        viewText= (TextView) view.findViewById(R.id.textView2);


        final ImageView img = new ImageView(getContext());
        mConstraintLayout = (CoordinatorLayout) view.findViewById(R.id.container);
        // Loads into a detached ImageView and copies its drawable onto the container only on
        // success, so a failed load keeps the layout's own background.
        Picasso.with(img.getContext()).load(String.format("%smobile/graphics/backgrounds/%s",TorlezaClass.PROJECT_URL,TorlezaClass.background3Content)).into(img, new com.squareup.picasso.Callback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {
            }
            @Override
            public void onSuccess() {
                mConstraintLayout.setBackground(img.getDrawable());
            }
        });
        // Runs synchronously here and must stay ahead of every line below that reads textbtn1,
        // textbtn2, textbtncall, Texto or UrlImagen.
        RequestInfo();

        final ImageView Img2= (ImageView) view.findViewById(R.id.imageView3);
        // Stays hidden unless the picture below loads.
        Img2.setVisibility(View.GONE);
        String urlImagen = "%sgraphics/clicktocall/%s";
        String dURLIMAGEN = String.format(urlImagen,
                TorlezaClass.PROJECT_URL,
                UrlImagen);
        System.out.println("dURLIMAGEN :" +dURLIMAGEN);

        // Its own holder: a second request into img would cancel the background's.
        final ImageView img3 = new ImageView(getContext());
        Picasso.with(img.getContext()).load(String.format(urlImagen,
                TorlezaClass.PROJECT_URL,
                UrlImagen)).into(img3, new com.squareup.picasso.Callback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {
                Img2.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess() {
                // The downloaded drawable is set as the view's background, not as its image
                // source.
                Img2.setVisibility(View.VISIBLE);
                Img2.setBackground(img3.getDrawable());
            }
        });
        // "Office||Mon-Fri" becomes two lines.
        viewText.setText(Texto.replace("||", "\n"));
        // An empty string hides the whole row; otherwise the label is the text before the first
        // "^", so "Front desk^5551234" shows "Front desk".
        if (textbtn1.length() == 0) {
            lybutton1.setVisibility(View.GONE);
        } else {
            Button1.setText(textbtn1.substring(0, textbtn1.indexOf("^")));
        }
        if (textbtn2.length() == 0) {
            lybutton2.setVisibility(View.GONE);
        } else {
            Button2.setText(textbtn2.substring(0, textbtn2.indexOf("^")));
        }
        if (textbtncall.length() == 0) {
            lybuttonCall.setVisibility(View.GONE);
        } else {
            ButtonCall.setText(textbtncall.substring(0, textbtncall.indexOf("^")));
        }
        ButtonCall.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialer = new Intent(android.content.Intent.ACTION_DIAL);
                // Takes the text from "^" onward and strips every "^", so "Front desk^5551234"
                // becomes "tel: 5551234"; ACTION_DIAL only opens the dialer with the number filled
                // in, without placing the call.
                dialer.setData(Uri.parse("tel: " + textbtncall.substring(textbtncall.indexOf("^"), textbtncall.length()).replace("^", "")));
                startActivity(dialer);
            }
        });
        Button1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Condicion = textbtn1.substring(textbtn1.indexOf("^") + 1, textbtn1.indexOf("|"));
                if (Condicion.equals("doc")) {
                    // A doc entry names its file between the second and third "|", so it needs a
                    // third "|". "Rules^doc|x|rules.pdf|" yields "rules.pdf", opened from
                    // PROJECT_URL + "graphics/" + PROJECT_ID + "/rules.pdf".
                    int inicipos = textbtn1.indexOf("|");
                    int finpos = textbtn1.indexOf("|", inicipos + 1);
                    int finpos2 = textbtn1.indexOf("|", finpos + 1);
                    String documento = textbtn1.substring(finpos + 1, finpos2);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String impUrl = "%sgraphics/%s/%s";
                    String impUrl2 = String.format(impUrl,
                            TorlezaClass.PROJECT_URL,
                            TorlezaClass.PROJECT_ID, documento);
                    System.out.println("documents :" + impUrl2);
                    intent.setData(Uri.parse(impUrl2));
                    startActivity(intent);
                } else
                if (textbtn1.substring(0, textbtn1.indexOf("^")).equals("Website") && Condicion.equals("url")) {
                    int finpos = textbtn1.indexOf("|");
                    String webpage = textbtn1.substring(finpos + 1, textbtn1.length());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(webpage));
                    startActivity(intent);
                } else if (textbtn1.substring(0, textbtn1.indexOf("^")).contains("Email") && Condicion.equals("url")) {
                    int finpos = textbtn1.indexOf("|");
                    String email = textbtn1.substring(finpos + 1, textbtn1.length());
                        // On API 21 and later the address after the first "|" opens as a mailto:
                        // link; below that the click does nothing.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                        }

                }
                else if (!Condicion.equals("url")) {
                        return;
                    } else {
                        int finpos = textbtn1.indexOf("|");
                        String webpage = textbtn1.substring(finpos + 1, textbtn1.length());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(webpage));
                        startActivity(intent);
                    }
                }

        });
        Button2.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                // Same parsing and branches as Button1, applied to textbtn2, so any change to the
                // string format must be made in both listeners.
                Condicion = textbtn2.substring(textbtn2.indexOf("^") + 1, textbtn2.indexOf("|"));
                if (Condicion.equals("doc")) {
                    int inicipos = textbtn2.indexOf("|");
                    int finpos = textbtn2.indexOf("|", inicipos + 1);
                    int finpos2 = textbtn2.indexOf("|", finpos + 1);
                    String documento = textbtn2.substring(finpos + 1, finpos2);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String impUrl = "%sgraphics/%s/%s";
                    String impUrl2 = String.format(impUrl,
                            TorlezaClass.PROJECT_URL,
                            TorlezaClass.PROJECT_ID, documento);
                    System.out.println("documents :" + impUrl2);
                    intent.setData(Uri.parse(impUrl2));
                    startActivity(intent);
                } else
                if (textbtn2.substring(0, textbtn2.indexOf("^")).equals("Website") && Condicion.equals("url")) {
                    int finpos = textbtn2.indexOf("|");
                    String webpage = textbtn2.substring(finpos + 1, textbtn2.length());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(webpage));
                    startActivity(intent);
                }
                else if(textbtn2.substring(0, textbtn2.indexOf("^")).contains("Email") && Condicion.equals("url")){
                int finpos = textbtn2.indexOf("|");
                String email = textbtn2.substring(finpos + 1, textbtn2.length());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                    }

                }
                else if (!Condicion.equals("url"))
                    return;
                else {
                    int finpos = textbtn2.indexOf("|");
                    String webpage = textbtn2.substring(finpos + 1,textbtn2.length());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(webpage));
                    startActivity(intent);
                }
            }

        });
    return view;
    }
}
