/*
 * Shows the web content for the current menu entry in a WebView, driven by fields of TorlezaClass.
 * onViewCreated loads a background image, configures the WebView and builds the start URL. When
 * NivelMenu is "3" it loads Target directly; otherwise it loads the HTML5_2 index page with
 * project, user, unit, CSS and session values. After each finished load, unless the static Home
 * flag is set, it calls the page's navTo function with values escaped by jsLiteral, and it hides
 * the spinner three seconds after progress reaches 100. The static sWebView lets loadURL drive the
 * current view from outside, and back() walks history or returns to the dashboard.
 */
package com.torleza.parkgrove.residences.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import com.torleza.parkgrove.residences.app.views.Login;

public class BrowserFragment extends Fragment {
    String URLInicio = "";
    /**
     * Holds the URL that onViewCreated loaded first, either Target itself or the built index.aspx
     * address.
     */
    String URLComplete = "";
    public TextView textView4;
    public WebView webView;
    public WebView externalWebview;
    public TextView textView;
    private OnFragmentInteractionListener mListener;
    private ProgressBar miprogress;
    private static final String TAG = BrowserFragment.class.getName();
    private final TorlezaClass myTorlezaClass = new TorlezaClass();
    /**
     * Set in onViewCreated and cleared when that view is destroyed; while no view is shown it is
     * null and loadURL throws. It points at the WebView of the most recently created view.
     */
    static WebView sWebView;
    private View containerView;

    /**
     * Calls loadUrl on whichever fragment's WebView was created last, so callers need no reference
     * to the fragment.
     */
    static void loadURL(String url) {
        sWebView.loadUrl(url);
    }

    private static String jsLiteral(String value) {
        // With null, navTo's '%s' template turns this into the quoted text 'null', not a
        // JavaScript null.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == '_' || c == '-' || c == '/') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Needs an attached activity. When fragMan.findFragmentByTag(transactionTag) gives null, a new instance is
     * built from replacementFragName, which must name a Fragment subclass with a public
     * no-argument constructor.
     */
    private void replaceFragment(String replacementFragName, String transactionTag) {
        Fragment replacement;
        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        // Reusing a fragment already registered under the tag keeps that instance instead of
        // creating a second one.
        if ((replacement = fragMan.findFragmentByTag(transactionTag)) == null) {
            replacement = Fragment.instantiate(getActivity(), replacementFragName);
        }

        FragmentTransaction fragTran = fragMan.beginTransaction();
        fragTran.replace(R.id.fragment_container, replacement, transactionTag);
        // commit() schedules the swap, and the fragment manager performs it later on the main
        // thread.
        fragTran.commit();
    }

    /**
     * Returning false lets the WebView load every navigated URL itself instead of handing it to
     * another app.
     */
    private class SwAWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Steps back through the WebView's history first and leaves for the fragment tagged
     * "Dashboard" only when no history remains.
     */
    public void back(){
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.replaceFragment(DashboardFragment.class.getName(), "Dashboard");
        }
    }

    /**
     * Hands the back step to the page's own backFromApp script, and only when the WebView has
     * history; otherwise nothing happens.
     */
    public void gobackEvent(){
        if (webView.canGoBack()) {
            webView.loadUrl("javascript:backFromApp();");
        }
    }

    public BrowserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Forwards the Uri only while a listener is set; with mListener null the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.browser_fragment, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only when it still points at this view, so destroying an
        // older fragment doesn't drop a newer fragment's WebView.
        if (sWebView == webView) sWebView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        containerView = view.findViewById(R.id.container);

        //PEDIMOS BACKGROUND
        final ImageView img = new ImageView(getContext());
        // The ImageView is only a target for Picasso; it is never added to the layout, and its
        // drawable becomes the container's background once the download succeeds.
        Picasso.with(img.getContext()).load(String.format("%smobile/graphics/backgrounds/%s", myTorlezaClass.PROJECT_URL, myTorlezaClass.background3Content)).into(img, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                containerView.setBackground(img.getDrawable());
            }
            @Override
            public void onError() {
            }
        });

        myTorlezaClass.ModuloActivo = "BrowserFragment";
        // The flag is reset before Login starts, so each time it is set it opens Login only once.
        if (myTorlezaClass.logOff) {
            myTorlezaClass.logOff = false;
            Intent iLogin = new Intent(getActivity(), Login.class);
            startActivity(iLogin);
        }


        miprogress = (ProgressBar) view.findViewById(R.id.progressBar);
        textView4 = (TextView) view.findViewById(R.id.errorTextWeb2);
        textView = (TextView) view.findViewById(R.id.errorTextWeb);
        this.setHasOptionsMenu(false);

        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        //WEBVIEW CONFIGURATION
        WebSettings webSettings2 = webView.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setPluginState(WebSettings.PluginState.ON);
        webSettings2.setAllowFileAccess(true);
        webSettings2.setDomStorageEnabled(true);
        webSettings2.setAllowContentAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Published before the first load so loadURL can reach this view as soon as it exists.
        sWebView = webView;

        miprogress.setVisibility(View.VISIBLE);
        System.out.println("Nivel Menu: " + myTorlezaClass.NivelMenu);
        // Values are inserted with String.format as they stand, without URL encoding, and
        // NivelMenu must not be null or equals throws.
        URLComplete = myTorlezaClass.NivelMenu.equals("3") ? myTorlezaClass.Target : String.format("%sHTML5_2/index.aspx?projectIndex=%s&userID=%s&unitID=%s&html5CSS=%s&sessionID=%s", myTorlezaClass.PROJECT_URL, myTorlezaClass.projectIndex, myTorlezaClass.UserID, myTorlezaClass.unitID, myTorlezaClass.cssPage, myTorlezaClass.SessionId);
        webView.loadUrl(URLComplete);

        // The same WebView as webView, found again by the same id; the anonymous listeners below
        // capture this local.
        WebView wv = (WebView) view.findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT >= 21) {
            // Runs on API 21 and above, where the method exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                System.out.println("TorlezaClass.Home browser: " + myTorlezaClass.Home);
                // Home is a static TorlezaClass field, so ChangePasswordActivity's cancel button
                // setting it to true stops this navTo call here as well.
                if(myTorlezaClass.Home){
                    System.out.println("No paso: " + myTorlezaClass.Home);
                }else {
                    System.out.println("Si paso: " + myTorlezaClass.Home);
                    // Target is passed twice, followed by the upper-cased title, the icon and the
                    // literal 'true'; Titulo must be non-null or toUpperCase throws.
                    wv.loadUrl(String.format("javascript:navTo('%s','%s','%s','%s', 'true');",jsLiteral(myTorlezaClass.Target),jsLiteral(myTorlezaClass.Target),jsLiteral(myTorlezaClass.Titulo.toUpperCase()),jsLiteral(myTorlezaClass.Icon)));
                }



                // Both branches below do the same thing, hiding the spinner and showing the
                // WebView 3000 ms later on the thread that ran onPageFinished.
                if(wv.getProgress() == 100){
                    if(myTorlezaClass.Target.equals("accountInformation.aspx")){
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                miprogress.setVisibility(View.GONE);
                                wv.setVisibility(View.VISIBLE);

                            }
                        }, 3000);
                    } else{
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                miprogress.setVisibility(View.GONE);
                                wv.setVisibility(View.VISIBLE);
                            }
                        }, 3000);
                    }



                }
            }
        });

        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are passed to whichever app handles ACTION_VIEW for the URL. If no app
                // does, the user is told so.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No app on this phone can open this file", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // All three callbacks are empty, so changes to errorTextWeb have no effect here.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any change to errorTextWeb2's text, including a setText from code, calls back(), so
        // writing to this view works as a back signal.
        textView4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                back();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Receives the Uri passed to onButtonPressed while a listener is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
