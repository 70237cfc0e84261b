/*
 * Checks start-up without signing in. It confirms that the packages layout inflates and contains
 * the list and button ids its screen looks up, that the application object is ExampleApplication,
 * and that the Login launcher shows visible user and password fields and a "Sign in" button.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.torleza.parkgrove.residences.app.views.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void layoutInflatesWithTheIdsItsScreenLooksUp() {
        // Inflating against a parent with attachToRoot false applies the parent's layout params
        // without adding the view; a missing id then shows up as a null lookup.
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.packages_fragment, new FrameLayout(RuntimeEnvironment.getApplication()), false);
        assertNotNull(v.findViewById(R.id.lv_packages));
        assertNotNull(v.findViewById(R.id.btn_packages));
    }

    @Test
    public void applicationAndLauncherStartWithTheSignInViews() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExampleApplication);
        // setup() drives create, start and resume, so the views are checked as the resumed screen
        // shows them.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText user = login.findViewById(R.id.txtUser);
        Button signIn = login.findViewById(R.id.btnSignIn);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtPassword).getVisibility());
        assertEquals("Sign in", signIn.getText().toString());
    }
}
