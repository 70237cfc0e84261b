/*
 * Shows one streaming camera page in a WebView. The title and URL come from the static
 * TorlezaClass fields TituloCam and CamURLComplete, and Picasso loads the background. The back
 * button clears CamURLComplete and swaps the StreamingCameras fragment back into
 * fragment_container. A WebViewClient reads the page HTML through JavaScript when loading finishes
 * and then makes the view visible; a load error hides it.
 */
package com.torleza.parkgrove.residences.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.StringReader;

public class DetailStreamingCameras extends Fragment {
    static WebView sWebView;
    View view;
    TextView txtTitulo;
    ImageView Camera1;
    Button btnBack;
    String  URLComplete="";
    /// Instancia de la clase TorlezaClass
    private TorlezaClass myTorlezaClass = new TorlezaClass();
    private CoordinatorLayout mConstraintLayout;
    public WebView webView;
    public WebView externalWebview;
    /**
     * Reuses the fragment the manager already holds under this tag, otherwise creates it from its
     * class name. The replace registers it under the same tag, so a later call finds it. commit
     * runs the transaction asynchronously.
     */
    private void replaceFragment(final String startFragment,final String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment frag = fragmentManager.findFragmentByTag(tag);
        if (frag == null) {
            frag = Fragment.instantiate(getActivity(), startFragment);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container,frag,tag);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTorlezaClass.miact =getActivity();
        view =inflater.inflate(R.layout.fragment_detail_streaming, container, false);
        txtTitulo=view.findViewById(R.id.txtTitulo);
        btnBack=view.findViewById(R.id.btnback);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored camera URL is emptied before switching back, so it no longer holds
                // this camera's address.
                TorlezaClass.CamURLComplete="";
                replaceFragment(StreamingCameras.class.getName(),"StreamingCameras");

            }
        });
        // This ImageView is only Picasso's target. On success its drawable becomes the container
        // background; on error the background stays as the layout set it.
        final ImageView img = new ImageView(getContext());
        mConstraintLayout =  view.findViewById(R.id.container);
        ///////////////IMAGEN DE FONDO
        Picasso.with(img.getContext())
                .load(String.format("%smobile/graphics/backgrounds/%s", TorlezaClass.PROJECT_URL,TorlezaClass.background3Content)).into(img, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                mConstraintLayout.setBackground(img.getDrawable());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onError() {
            }
        });
        TorlezaClass.ModuloActivo="DetailStreamingCameras";

        // configuraciones del webview
        webView=view.findViewById(R.id.webview);

        // JavaScript must be enabled for the evaluateJavascript call in onPageFinished, as well as
        // for the camera page itself.
        webView.getSettings().setJavaScriptEnabled(true);

        final WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);

        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);


        txtTitulo.setText(TorlezaClass.TituloCam);
        // Clearing the cache, including disk files, makes the camera page load fresh rather than
        // from a cached copy.
        webView.clearCache(true);
        webView.loadUrl(TorlezaClass.CamURLComplete);

        // This looks up the same view id as webView, so it is the same WebView; the settings and
        // the client apply to that one view.
        WebView KYOTOcamera = view.findViewById(R.id.webview);
        KYOTOcamera.getSettings().setJavaScriptEnabled(true);
        // setAcceptThirdPartyCookies exists from API 21 on.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(KYOTOcamera, true);
        }
        KYOTOcamera.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view1, String url)
            {
                    // Runs after each finished page load and asks the page for the outer HTML of
                    // its root element.
                    webView
                            .evaluateJavascript("(function() {return document.getElementsByTagName('html')[0].outerHTML;})();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String html) {
                                    // The page HTML arrives as a JSON string literal
                                    JsonReader reader = new JsonReader(
                                            new StringReader(html));
                                    // evaluateJavascript delivers the result as a JSON value, so
                                    // nextString unescapes it; for example, "\"<html>..\"" becomes
                                    // <html>...
                                    reader.setLenient(true);
                                    try {
                                        // A non-string result, such as a JSON null, leaves the
                                        // view's visibility unchanged.
                                        if (reader.peek() == JsonToken.STRING) {
                                            String resultado = reader.nextString();
                                            if(resultado!=null) {
                                                WebView camera = webView;
                                                if (resultado.contains("4")) {
                                                    camera = webView;

                                                }
                                                // Both branches refer to webView, so any string
                                                // result makes the view visible.
                                                camera.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    } catch (IOException e) {
                                    }


                                }
                            });



            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error hides the WebView, leaving only the title and the back button in
                // view.
                KYOTOcamera.setVisibility(View.GONE);
            }
        });


        return view;
    }


}
