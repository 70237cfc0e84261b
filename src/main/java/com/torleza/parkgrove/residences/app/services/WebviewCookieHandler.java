package com.torleza.parkgrove.residences.app.services;

import android.webkit.CookieManager;

import g.l;
import g.m;
import g.t;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebviewCookieHandler implements m {
    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public List<l> loadForRequest(t url) {
        String urlString = url.toString();
        String cookie = webviewCookieManager.getCookie(urlString);

        if (cookie != null && !cookie.isEmpty()) {
            String[] cookieHeaders = cookie.split(";");
            List<l> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                cookies.add(l.e(url, header));
            }

            return cookies;
        } else  {
            return Collections.emptyList();
        }
    }

    @Override
    public void saveFromResponse(t url, List<l> cookies) {
        String urlString = url.toString();

        for (l cookie : cookies) {
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }

    }
}
