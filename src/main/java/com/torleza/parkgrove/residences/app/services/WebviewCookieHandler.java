/*
 * Bridges OkHttp's cookie handling to the WebView CookieManager. Each request reads the cookies
 * for its URL from the manager, and each response writes its cookies back into it.
 */
package com.torleza.parkgrove.residences.app.services;

import android.webkit.CookieManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebviewCookieHandler implements CookieJar {
    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        // The manager returns every cookie for the URL as one "name=value; name=value" string, or
        // null when there are none. Each piece is parsed against the request URL.
        String cookie = webviewCookieManager.getCookie(urlString);

        if (cookie != null && !cookie.isEmpty()) {
            String[] cookieHeaders = cookie.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                cookies.add(Cookie.parse(url, header));
            }

            return cookies;
        } else  {
            return Collections.emptyList();
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();

        for (Cookie cookie : cookies) {
            // Each cookie is stored under the full request URL in its Set-Cookie form.
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }

    }
}
