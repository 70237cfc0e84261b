/*
 * Retrofit declaration of a POST to the relative path push-notification. It sends a raw request
 * body with an explicit Content-Type header and parses the reply as NotificationRes.
 */
package com.torleza.parkgrove.residences.app.notifications;

import com.torleza.parkgrove.residences.app.util.NotificationRes;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PostService {
    @POST("push-notification")
    Call<NotificationRes> saveNotificationRes(
            @Header("Content-Type") String token,
            @Body RequestBody notification
    );
}
