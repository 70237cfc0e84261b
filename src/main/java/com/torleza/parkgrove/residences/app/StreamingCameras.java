/*
 * Shows a grid of streaming cameras read from the portal and opens a detail screen for the one
 * tapped. onCreateView sets the background and then starts a worker thread, which runs RequestInfo
 * to refill the shared TorlezaClass.lcameras list and then posts a GridAdapter to the grid. The
 * adapter reads that same list on every call. A tap passes its position to fijarposition, which
 * copies that camera's name and URL into TorlezaClass static fields, and then replaceFragment
 * swaps the detail fragment into the container. All state between these steps travels through
 * TorlezaClass statics rather than through arguments.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StreamingCameras extends Fragment {
    private GridView gvCameras;

    ImageView Camera1;
    ImageView Camera2;
    ImageView Camera3;
    ImageView Camera4;
    View view;
    private CoordinatorLayout mConstraintLayout;

    TextView txtCamera1;
    TextView txtCamera2;
    TextView txtCamera3;
    TextView txtCamera4;

    /**
     * Its miact is set to the host activity in onCreateView before the loader thread starts. The
     * load-failure alert is raised through this instance.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();

    /**
     * Copies the camera at this index of TorlezaClass.lcameras into myposact, TituloCam and
     * CamURLComplete. A negative index leaves all three unchanged. Any other index must be below
     * the list size, because the list is read directly.
     */
    private void fijarposition(int index)
    {
        if (index>-1)
        {
            TorlezaClass.myposact=index;
            TorlezaClass.TituloCam = TorlezaClass.lcameras.get(index).get("name");
            TorlezaClass.CamURLComplete= TorlezaClass.lcameras.get(index).get("url");
        }
    }

    /**
     * Puts the fragment tagged TAG into R.id.fragment_container. It reuses the instance the
     * manager already holds under that tag and creates one from the class name only when none
     * exists. commit schedules the swap rather than running it at once.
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
     * Fills TorlezaClass.lcameras from streamingcameras.xml, parsing on the calling thread. The
     * list is cleared first, so a download or parse error leaves it empty and returns false;
     * true once the file is read.
     */
    public boolean RequestInfo(){
        TorlezaClass.lcameras.clear();
        int i,j;
        // The path is appended straight to PROJECT_URL with no separator added, so any slash
        // between the two must come from PROJECT_URL itself.
        String urlcamera=String.format("%smobile/xml/streamingcameras.xml",TorlezaClass.PROJECT_URL);
        System.out.println("urlRequestMenu :" +urlcamera);
        try
        {

            DocumentBuilderFactory docBuilderFactory = null;
            DocumentBuilder docBuilder = null;
            Document doc = null;
            NodeList nodelistbed;
            Node nodebed;
            Node childnodebed;
            String tempItemName="";
            String tempPreview="";
            String tempURL="";


            docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Don't resolve external entities from the downloaded XML
            try {
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser doesn't support these features
            }
            docBuilder = docBuilderFactory.newDocumentBuilder();
            // parse with a String treats it as a URI, so this call both downloads and parses the
            // file. It blocks until done, which is why the caller runs it on a worker thread.
            doc = docBuilder.parse(urlcamera);

            Element element = doc.getDocumentElement();

            //Get all cameras
            nodelistbed = element.getElementsByTagName("camera");
            // getElementsByTagName matches "camera" case-sensitively at any depth under the root,
            // in document order, so the list keeps the file's order.
            for (i = 0; i < nodelistbed.getLength(); i++) {
                // Get camera node
                nodebed = nodelistbed.item(i);

                // These are reset for each camera, so a missing child gives "" instead of the
                // previous camera's value.
                tempItemName = "";
                tempPreview="";
                tempURL="";

                for (j = 0; j < nodebed.getChildNodes().getLength(); j++)
                {
                    // Get child node of this camera
                    childnodebed = nodebed.getChildNodes().item(j);
                    // Only element nodes
                    if (childnodebed.getNodeType() == Node.ELEMENT_NODE)
                    {
                        // Tag names match case-insensitively, and a repeated child keeps the last
                        // value. An empty element gives "".
                        if (childnodebed.getNodeName().equalsIgnoreCase("name") )
                            tempItemName=childnodebed.getTextContent();


                        if (childnodebed.getNodeName().equalsIgnoreCase("preview") )
                            tempPreview=childnodebed.getTextContent();

                        if (childnodebed.getNodeName().equalsIgnoreCase("url") )
                            tempURL=childnodebed.getTextContent();
                    }
                }
                // Every entry holds all three keys, which the adapter and fijarposition read by
                // name.
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("name", tempItemName);
                temp.put("preview", tempPreview);
                temp.put("url", tempURL);
                TorlezaClass.lcameras.add(temp);
            }
            // A file with no camera elements still returns true, leaving the list empty.
            return true;
        }catch(SAXException e){	e.printStackTrace();
        } catch (ParserConfigurationException e) {	e.printStackTrace();
        } catch (MalformedURLException e) {	e.printStackTrace();
        } catch (IOException e) {	e.printStackTrace();
        }
        return false;
    }

    /**
     * Binds one grid cell per entry of TorlezaClass.lcameras, read at call time.
     */
    public class GridAdapter extends BaseAdapter
    {
        private Context mContext;

        public GridAdapter(Context c)
        {
            mContext = c;
        }

        /**
         * Reads the shared list's size on each call; the adapter keeps no copy of its own.
         */
        public int getCount() {
            return TorlezaClass.lcameras.size();
        }

        /**
         * Items and ids are never used, because the click listener works from the position alone.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row=convertView;

            LayoutInflater inflater = (LayoutInflater)getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused as it is and only a fresh one is inflated. The lookups
            // below refill whichever row it is.
            if (convertView==null) {
                row = inflater.inflate(R.layout.list_item_cameras, null);
            }
            TextView txtTitle = (TextView) row.findViewById(R.id.listitemTextView1);
            ImageView ima = (ImageView) row.findViewById(R.id.listitemImageView);
            WebView wvnew = (WebView) row.findViewById(R.id.webview);
            LinearLayout lyfondo = (LinearLayout) row.findViewById(R.id.lyfondo);

            txtTitle.setText(TorlezaClass.lcameras.get(position).get("name"));

            String strURL=TorlezaClass.lcameras.get(position).get("preview");

            try {
                // An empty preview, which is the default when the element is absent, makes new URL
                // throw MalformedURLException. Picasso is then skipped, so a recycled row keeps
                // the image it showed before.
                URL url = new URL(strURL);

                // Picasso downloads and decodes the preview off the main thread, and a recycled
                // row's earlier request is cancelled. On a bad URL the exception is printed and
                // the row is still returned.
                Picasso.with(mContext).load(url.toString()).into(ima);

            } catch (MalformedURLException e) { e.printStackTrace();
            } catch (IOException e) { e.printStackTrace(); }
            return row;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {

        myTorlezaClass.miact=getActivity();

        view = inflater.inflate(R.layout.streaming_fragment, container, false);

        final ImageView img= new ImageView(getContext());

        mConstraintLayout= (CoordinatorLayout) view.findViewById(R.id.container);
        // The background loads into a throwaway ImageView, and its drawable is copied onto the
        // container only on success. A failed load leaves the layout's own background.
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

        // Records this screen as the active module in shared state.
        TorlezaClass.ModuloActivo="StreamingCameras";

        // The list loads off the main thread; the adapter is set once it is in, so the first
        // getCount sees it. A failed load is told to the user.
        final GridView vista = (GridView) view.findViewById(R.id.gridCameras);
        new Thread(() -> {
            if (!RequestInfo()) myTorlezaClass.showalert(TorlezaClass.PROJECT_NAME, "The portal could not be reached, please try again");
            // post runs the adapter assignment on the main thread, where view changes must happen.
            vista.post(() -> vista.setAdapter(new GridAdapter(getActivity())));
        }).start();

        vista.setClickable(false);
        vista.setFocusable(false);
        vista.setFocusableInTouchMode(false);

        // The shared camera fields are set before the detail fragment is put in place.
        vista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
                fijarposition(posicion);
                replaceFragment(DetailStreamingCameras.class.getName(), "DetailCameras");
            }
        });
        return view;
    }
}
