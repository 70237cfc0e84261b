/*
 * Signs the user in and fills shared state. onCreate wires the sign-in and reminder views, and
 * signIn checks the fields and runs authenticate on a new thread. authenticate calls the login
 * endpoint and copies the answer into the static fields of TorlezaClass and Globals. It then reads
 * the menu with Simple XML and the resources with DOM. The outcome returns to the main thread
 * through handler, which re-enables the button and then either opens ExampleActivity or shows the
 * message.
 */
package com.torleza.parkgrove.residences.app.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torleza.parkgrove.residences.app.CredentialsReminderActivity;
import com.torleza.parkgrove.residences.app.ExampleActivity;
import com.torleza.parkgrove.residences.app.R;
import com.torleza.parkgrove.residences.app.TorlezaClass;
import com.torleza.parkgrove.residences.app.data.Constants;
import com.torleza.parkgrove.residences.app.data.Globals;
import com.torleza.parkgrove.residences.app.entities.allowedAccess;
import com.torleza.parkgrove.residences.app.entities.item;
import com.torleza.parkgrove.residences.app.entities.mainMenu;
import com.torleza.parkgrove.residences.app.services.RestClient;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Launcher: signs the resident in against the portal, loads the project, the menu and the texts
 * the screens show, then opens ExampleActivity.
 */
public class Login extends AppCompatActivity {
    /**
     * The title of every alert this screen shows.
     */
    private static final String TITLE = "Sign in";

    EditText txtUser, txtPassword;
    Button btnSignIn;
    /**
     * A helper for alerts and navigation. onCreate gives it this activity through miact before any
     * button can be tapped.
     */
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    /**
     * Bound to the main looper so that a result posted from the sign-in thread can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before the listeners exist, so the helper already holds this activity when either
        // view is tapped.
        myTorlezaClass.miact = this;
        txtUser = (EditText) findViewById(R.id.txtUser);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        TextView forgot = (TextView) findViewById(R.id.txtForgot);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTorlezaClass.steptoactivity(CredentialsReminderActivity.class);
            }
        });
    }

    /**
     * Validates the input, then does the network work off the main thread. The button stays
     * disabled until the posted result arrives, so a second tap cannot start a parallel sign-in.
     */
    private void signIn() {
        // The user name is trimmed but the password is not, so spaces inside a password are kept.
        final String user = txtUser.getText().toString().trim();
        final String password = txtPassword.getText().toString();
        // Example: a user name of three spaces trims to empty, so the alert shows and no thread
        // starts.
        if (user.length() == 0 || password.length() == 0) {
            myTorlezaClass.showalert(TITLE, "Please enter your user name and password");
            return;
        }
        btnSignIn.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    // Every exception thrown by authenticate, including network and parsing
                    // failures, turns into the same unreachable message after its stack trace is
                    // printed.
                    error = authenticate(user, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "The portal could not be reached, please try again";
                }
                // Copied into a final local because the posted Runnable can only capture
                // effectively final values, and error is assigned on two paths.
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnSignIn.setEnabled(true);
                        // null is the success signal from authenticate. Any other value is shown
                        // as it is.
                        if (message == null) {
                            myTorlezaClass.steptoactivity(ExampleActivity.class);
                        } else {
                            myTorlezaClass.showalert(TITLE, message);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on a background thread. Returns null once signed in, else the message to show.
     */
    private String authenticate(String user, String password) throws Exception {
        // Stops before any request when the helper's ConsultaBackground check returns false.
        if (!myTorlezaClass.ConsultaBackground()) {
            return "The portal could not be reached, please try again";
        }

        // A new client and API object are built on each sign-in and stored in Globals for the
        // calls that follow.
        Globals.restClient = new RestClient();
        Globals.restAPI = Globals.restClient.establecerConexionRestApi();
        // Each value is URL-encoded so that characters in a password cannot break the query.
        // Example: "a&b" is sent as a%26b, not as two parameters.
        String url = Constants.BASE_URL + Constants.REST_API + Constants.URL_GET_LOGIN
                + String.format("userName=%s&password=%s&projectID=%s",
                URLEncoder.encode(user, "UTF-8"), URLEncoder.encode(password, "UTF-8"),
                URLEncoder.encode(TorlezaClass.PROJECT_ID, "UTF-8"));
        allowedAccess access = Globals.restAPI.getAuthentication(url).execute().body();
        // A missing body, or any success value other than 1, ends the sign-in. The server's error
        // text is shown if there is one, otherwise the generic message.
        if (access == null || access.success != 1) {
            return access != null && access.error != null ? access.error : "Wrong user name or password";
        }
        // The whole answer is kept in Globals, and the lines below copy its fields into the
        // TorlezaClass statics.
        Globals.globalUser = access;

        // UserID and unitID are copied as they are. The or() calls that follow put fallbacks in
        // place of nulls.
        TorlezaClass.UserID = access.userID;
        TorlezaClass.unitID = access.unitID;
        TorlezaClass.unit = or(access.unit, "");
        TorlezaClass.NameUserID = or(access.name, "");
        TorlezaClass.userType = or(access.userType, "");
        TorlezaClass.unitStatus = or(access.unitStatus, "");
        TorlezaClass.SessionId = or(access.sessionID, "");
        TorlezaClass.myEmail = or(access.email, "");
        TorlezaClass.myMobile = or(access.mobile, "");
        TorlezaClass.my_Phone = or(access.phone, "");
        // A missing key id becomes "0", and the next line reads "0" as having no key.
        TorlezaClass.mysmobileKeyID = or(access.mobileKeyID, "0");
        // Example: mobileKeyID "57" gives HaveKey true, while null or "0" gives false.
        TorlezaClass.HaveKey = !TorlezaClass.mysmobileKeyID.equals("0");
        // Defaults to "0" in the same way as the key id.
        TorlezaClass.VLLSEOSEndpointID = or(access.seosEndpointID, "0");

        // The menu: lmenu feeds the dashboard grid, lmenu2 the icon and card look-ups.
        String menuUrl = String.format("%ssystem/getMainMenu.aspx?new=1&userID=%s",
                TorlezaClass.PROJECT_URL, TorlezaClass.UserID);
        // The third argument, false, makes the read non-strict, so unmapped menu elements are
        // skipped. A null body here would throw, and signIn's catch would turn that into the
        // unreachable message.
        mainMenu menu = new Persister().read(mainMenu.class,
                Globals.restAPI.getMenu(menuUrl).execute().body().string(), false);
        Globals.globalMenu = menu;
        // Both lists are cleared first so that a repeated sign-in does not append a second copy of
        // the menu.
        TorlezaClass.lmenu.clear();
        TorlezaClass.lmenu2.clear();
        // An answer with no item children leaves both lists empty instead of failing.
        if (menu.item != null) {
            for (item entry : menu.item) {
                Map<String, String> map = new HashMap<>();
                map.put("Caption", or(entry.caption, ""));
                map.put("Icon", or(entry.icon, ""));
                // An entry without a target gets an empty Target and Type "0".
                map.put("Target", entry.target != null ? or(entry.target.target, "") : "");
                map.put("Type", entry.target != null ? String.valueOf(entry.target.type) : "0");
                TorlezaClass.lmenu.add(map);
                // The same map instance goes into both lists, so a change made through one list
                // shows through the other.
                TorlezaClass.lmenu2.add(map);
            }
        }

        // The texts the screens look up with consultaresource(code).
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(open(
                String.format("%ssystem/getResources.aspx?userID=%s", TorlezaClass.PROJECT_URL, TorlezaClass.UserID)));
        // Finds resource elements at any depth, in document order.
        NodeList resources = doc.getElementsByTagName("resource");
        // Cleared before filling, for the same reason as the menu lists.
        TorlezaClass.lresources.clear();
        for (int i = 0; i < resources.getLength(); i++) {
            Element resource = (Element) resources.item(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("code", resource.getAttribute("code"));
            map.put("description", resource.getAttribute("description"));
            TorlezaClass.lresources.add(map);
        }

        // Both flags are set only after the menu and the resources have loaded. An exception
        // earlier leaves them as they were.
        TorlezaClass.login = true;
        Globals.logged = true;
        return null;
    }

    /**
     * Opens the plain stream that the DOM parser reads the resources document from.
     */
    private static InputStream open(String url) throws Exception {
        return new URL(url).openStream();
    }

    /**
     * Returns value, or fallback when value is null.
     */
    private static String or(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
