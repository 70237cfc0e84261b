package com.torleza.parkgrove.residences.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not a test: its name keeps plain "mvn test" from running it). Starts the portal stand-in,
 * runs the app in Robolectric from ExampleApplication and its launcher activity, prints the texts the screen shows and
 * saves a PNG of it under the build directory. Given -Duser and -Dpassword it signs in and shows the dashboard the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart extends PortalTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            ((EditText) screen.findViewById(R.id.txtUser)).setText(user);
            ((EditText) screen.findViewById(R.id.txtPassword)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btnSignIn).performClick();
            Activity login = screen;
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                ExampleActivity main = Robolectric.buildActivity(ExampleActivity.class, next).setup().get();
                waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Dashboard") != null);
                TextView packages = main.findViewById(R.id.txtPackages);
                long end = System.currentTimeMillis() + 5000;
                waitFor(() -> (packages == null || packages.getText().length() > 0) && System.currentTimeMillis() > end - 3000
                        || System.currentTimeMillis() > end);
                screen = main;
            }
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert.isShowing()) System.out.println("Alert: " + shadowOf(alert).getMessage());

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("buildDir", "target"), "app-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /** Prints the text as shown (or, when empty, the hint) of every shown TextView, in the order of the view tree. */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 ? text.getHint() : text.getTransformationMethod() == null
                    ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text);
            if (shown != null && shown.length() > 0) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
