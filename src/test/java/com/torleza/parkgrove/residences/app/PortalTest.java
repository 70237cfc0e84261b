package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torleza.parkgrove.residences.app.views.Login;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Base of the tests that run the app against the in-process portal stand-in, reset to its seed for each test. */
public abstract class PortalTest {
    protected static PortalServer portal;

    static {
        // As on a phone, an image URL's content is its stream (the JVM would hand back an AWT image source).
        try {
            URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this run
        }
    }

    @Before
    public void startPortal() throws IOException {
        if (portal == null) portal = PortalServer.start();
        else portal.reset();
    }

    /** Runs the main looper until the condition holds, while background calls finish; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the user and password into the sign-in screen and taps Sign in. */
    protected static Login typeSignIn(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUser)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        return login;
    }

    /** Signs in as a seeded user and returns the app's main activity once it shows the dashboard. */
    protected static ExampleActivity signIn(String user, String password) {
        Login login = typeSignIn(user, password);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(ExampleActivity.class.getName(), next[0].getComponent().getClassName());
        ExampleActivity main = Robolectric.buildActivity(ExampleActivity.class, next[0]).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Dashboard") != null);
        assertNotNull(main.findViewById(R.id.fragment_container));
        return main;
    }

    /** Taps the dashboard's menu button whose target is the given one and returns the fragment shown under the tag. */
    protected static Fragment open(ExampleActivity main, String target, String tag) {
        View dashboard = main.getSupportFragmentManager().findFragmentByTag("Dashboard").getView();
        for (int i = 1; i <= 12; i++) {
            TextView click = dashboard.findViewById(main.getResources().getIdentifier("click" + i, "id", main.getPackageName()));
            if (click != null && target.equals(click.getText().toString())) {
                dashboard.findViewById(main.getResources().getIdentifier("imageButton" + i, "id", main.getPackageName())).performClick();
                return shown(main, tag);
            }
        }
        throw new AssertionError("no menu button for " + target);
    }

    /** Waits until the fragment under the tag is resumed, and returns it. */
    protected static Fragment shown(ExampleActivity main, String tag) {
        Fragment[] f = new Fragment[1];
        waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].isResumed());
        return f[0];
    }

    /** The text of the view of that id under v. */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for an alert dialog and returns it; the next call waits for a new one. */
    protected static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return d;
    }

    /** The message of the next alert dialog. */
    protected static String alert() {
        return shadowOf(dialog()).getMessage().toString();
    }
}
