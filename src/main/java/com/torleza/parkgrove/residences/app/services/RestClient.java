package com.torleza.parkgrove.residences.app.services;

import c.a.b.f_2;
import c.a.b.g_2;

import g.x;

import j.m;
import j.p.a.a_2;

import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class RestClient {
    private x provideOkHttpClient() {
        x.b_2 builder = new x.b_2();

        builder.e(new WebviewCookieHandler());
        builder.c(10, TimeUnit.SECONDS);
        builder.h(10, TimeUnit.SECONDS);
        builder.j(30, TimeUnit.SECONDS);
        return builder.a();
    }

    public f_2 convierteGsonDesearilizadorNotificaciones() {
        g_2 gsonBuilder = new g_2();
        return gsonBuilder.b();
    }
    public AuthService establecerConexionRestApi() {
        m.b_2 builder = new m.b_2();
        builder.f(this.provideOkHttpClient());
        builder.b("http://api.service.example/mobile/");
        Persister persister = new Persister(new AnnotationStrategy());
        builder.a(a_2.d(persister));
        return builder.d().d(AuthService.class);
    }

    public AuthService requests() {
        m.b_2 builder = new m.b_2();
        builder.f(provideOkHttpClient());
        builder.b("http://api.service.example/mobile/");
        Persister persister = new Persister(new AnnotationStrategy());
        builder.a(a_2.d(persister));
       return builder.d().d(AuthService.class);
    }
}
