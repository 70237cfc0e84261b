/*
 * Drives the signed-in app in Robolectric through the click-to-call, streaming-camera and
 * web-module screens. It checks the intents those screens start, the URLs their WebViews load and
 * the pages the portal serves at those URLs. Each test signs in and opens a dashboard entry
 * through helpers inherited from PortalTest, and some tests edit the portal's tables to change
 * what the next screen sees. A Robolectric WebView renders nothing, so the tests fetch the
 * recorded URLs over HTTP with read and call page-finished callbacks by hand.
 */
package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ClickToCallCamerasWebTest extends PortalTest {


    /**
     * Fetches a URL and returns its whole body decoded as UTF-8; an unreachable host or an HTTP
     * error surfaces as an IOException and fails the test.
     */
    private static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void clickToCallShowsItsLegendAndButtons() {
        ExampleActivity main = signIn("asmith", "maple77");
        ContactsManager c = (ContactsManager) open(main, "clicktocall", "Contacts");
        assertEquals("Front desk open 24 hours\nAsk for the concierge", c.viewText.getText().toString());
        // Joining the three labels with spaces checks all of them in one assertion, so a failure
        // shows every label at once.
        assertEquals("Website Rules Call", c.Button1.getText() + " " + c.Button2.getText() + " " + c.ButtonCall.getText());
        c.ButtonCall.performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each later click
        // is read on its own.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel: 3055550100", dial.getDataString());
        c.Button1.performClick();
        assertEquals("https://www.parkgrove.example", shadowOf(main).getNextStartedActivity().getDataString());
        c.Button2.performClick();
        // Button2's target here is a PDF under the portal's base URL, so the expected value is
        // built from portal.url().
        assertEquals(portal.url() + "graphics/1/rules.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        // The menu entry is changed in the portal and the screen is then reopened, which shows
        // that the buttons are read again each time the screen opens. The new value holds an
        // e-mail address and must lead to a SENDTO intent with a mailto URI.
        portal.first("menu", "target", "clicktocall").put("c2cButton2", "Email^url|desk@parkgrove.example");
        // Back has to reach the dashboard before the entry can be opened again.
        main.onBackPressed();
        shown(main, "Dashboard");
        ((ContactsManager) open(main, "clicktocall", "Contacts")).Button2.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:desk@parkgrove.example", mail.getAction() + " " + mail.getDataString());
    }

    @Test
    public void camerasGridShowsACameraPageAndComesBack() throws IOException {
        ExampleActivity main = signIn("asmith", "maple77");
        StreamingCameras cameras = (StreamingCameras) open(main, "streamingcameras", "StreamingCameras");
        GridView grid = cameras.getView().findViewById(R.id.gridCameras);
        // The grid fills asynchronously, so the test waits until all three cameras are laid out
        // before it reads cell 1; the image is waited for separately from the label.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Pool", ((TextView) grid.getChildAt(1).findViewById(R.id.listitemTextView1)).getText().toString());
        waitFor(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.listitemImageView)).getDrawable() != null);
        // performItemClick at position 1, with the cell as the view, acts as a tap on the second
        // camera. It must open DetailCameras titled with that camera's name.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        DetailStreamingCameras detail = (DetailStreamingCameras) shown(main, "DetailCameras");
        assertEquals("Pool", detail.txtTitulo.getText().toString());
        // The detail page is checked by fetching the URL the WebView was told to load and looking
        // for the pool camera's text.
        String page = shadowOf(detail.webView).getLastLoadedUrl();
        assertTrue(read(page).contains("Pool deck"));
        detail.btnBack.performClick();
        shown(main, "StreamingCameras");
    }

    @Test
    public void camerasScreenShowsBeforeItsListArrivesAndTakesACameraWithEmptyFields() {
        ExampleActivity main = signIn("asmith", "maple77");
        // A fourth camera with an empty name and place checks that empty fields do not keep the
        // grid from taking it.
        portal.table("cameras").add(Map.of("cameraID", "4", "name", "", "place", ""));
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean listed = new AtomicBoolean();
        // Replaces the camera table with a copy whose iterator waits on the latch for at most five
        // seconds and then records that it ran. This keeps the camera list request blocked while
        // the screen opens.
        portal.tables.put("cameras", new ArrayList<Map<String, String>>(portal.table("cameras")) {
            @Override
            public Iterator<Map<String, String>> iterator() {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                listed.set(true);
                return super.iterator();
            }
        });
        StreamingCameras cameras = (StreamingCameras) open(main, "streamingcameras", "StreamingCameras");
        // The screen is up while the portal still holds the camera list back.
        assertFalse(listed.get());
        // Releasing the latch lets the portal answer; the grid must then grow to four cells, and
        // cell 3, the added camera, shows an empty label.
        release.countDown();
        GridView grid = cameras.getView().findViewById(R.id.gridCameras);
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("", ((TextView) grid.getChildAt(3).findViewById(R.id.listitemTextView1)).getText().toString());
    }

    @Test
    public void webModuleEntryLoadsItsPageAndBackLeavesItsHistoryFirst() throws IOException {
        ExampleActivity main = signIn("asmith", "maple77");
        BrowserFragment browser = (BrowserFragment) open(main, "events.aspx", "Browser");
        ShadowWebView web = shadowOf(browser.webView);
        String index = web.getLastLoadedUrl();
        // The index URL carries the signed-in user's IDs, the CSS name and TorlezaClass's session
        // ID in this order, so any change to the query string fails this equality.
        assertEquals(portal.url() + "HTML5_2/index.aspx?projectIndex=1&userID=102&unitID=158&html5CSS=parkgrove.css&sessionID="
                + TorlezaClass.SessionId, index);
        // ShadowWebView never finishes a page by itself, so onPageFinished is called by hand. The
        // client must then load a javascript: URL that navigates to the entry's page.
        web.getWebViewClient().onPageFinished(browser.webView, index);
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:navTo('events.aspx','events.aspx','EVENTS',"));
        // Fetching the index over HTTP checks that the portal page defines the two JavaScript
        // functions the app calls.
        assertTrue(read(index).contains("function navTo(") && read(index).contains("function backFromApp("));
        assertTrue(read(portal.url() + "HTML5_2/events.aspx").contains("Pool party"));
        // When the WebView has history, Back must call goBack once and stay on the browser; when
        // it has none, Back must leave to the dashboard.
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        main.onBackPressed();
        shown(main, "Dashboard");
        // An entry that is a full URL is loaded exactly as given, with no index page around it.
        BrowserFragment site = (BrowserFragment) open(main, portal.url() + "site.html", "Browser");
        assertEquals(portal.url() + "site.html", shadowOf(site.webView).getLastLoadedUrl());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The PDF download must therefore end in this toast rather than a crash.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(site.webView).getDownloadListener().onDownloadStart(portal.url() + "graphics/1/rules.pdf", "", "", "application/pdf", 0);
        assertEquals("No app on this phone can open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restaurantLoadsDining() throws IOException {
        // jdoe's restaurant entry goes through the same index page and must navigate to
        // dining.aspx.
        BrowserFragment browser = (BrowserFragment) open(signIn("jdoe", "grove2024"), "restaurant", "Browser");
        shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, shadowOf(browser.webView).getLastLoadedUrl());
        assertTrue(shadowOf(browser.webView).getLastLoadedUrl().startsWith("javascript:navTo('dining.aspx','dining.aspx','DINING',"));
        assertTrue(read(portal.url() + "HTML5_2/dining.aspx").contains("Dinner"));
    }
}
