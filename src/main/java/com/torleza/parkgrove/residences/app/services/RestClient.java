/*
 * Builds Retrofit proxies of AuthService over an OkHttp client that shares cookies with the
 * WebView cookie store, so a session set in either place is seen by the other. Both factory
 * methods build a fresh client and Retrofit instance on every call and decode bodies as XML
 * through Simple XML. They differ only in where callbacks are delivered.
 */
package com.torleza.parkgrove.residences.app.services;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class RestClient {
    /**
     * Connecting and reading each give up after 10 seconds, and writing a request body after 30. A
     * timeout reaches the caller as a failed Call.
     */
    private OkHttpClient provideOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.cookieJar(new WebviewCookieHandler());
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Returns a Gson with default settings. The Retrofit builders below do not use it, since they
     * convert XML.
     */
    public Gson convierteGsonDesearilizadorNotificaciones() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        return gsonBuilder.create();
    }
    public AuthService establecerConexionRestApi() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(this.provideOkHttpClient());
        // An absolute @Url passed to AuthService replaces this base, while a relative one is
        // resolved against it.
        builder.baseUrl("https://api.service.example/mobile/");
        // The screens' callbacks touch views: they run on the main thread on every host.
        builder.callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command));
        Persister persister = new Persister(new AnnotationStrategy());
        builder.addConverterFactory(SimpleXmlConverterFactory.create(persister));
        return builder.build().create(AuthService.class);
    }

    public AuthService requests() {
        // Same setup as establecerConexionRestApi but without the explicit callback executor, so
        // callbacks arrive through Retrofit's default executor.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(provideOkHttpClient());
        builder.baseUrl("https://api.service.example/mobile/");
        Persister persister = new Persister(new AnnotationStrategy());
        builder.addConverterFactory(SimpleXmlConverterFactory.create(persister));
       return builder.build().create(AuthService.class);
    }
}
