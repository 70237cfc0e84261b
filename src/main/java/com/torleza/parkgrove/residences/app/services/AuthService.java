/*
 * Declares the Retrofit GET calls the app makes. Every method takes its request URL through @Url,
 * so the caller builds the path and query string itself. getAuthentication and getSession are
 * decoded into entity types by the converter of the Retrofit instance that created the proxy. The
 * other methods return the raw ResponseBody for the caller to read and close.
 */
package com.torleza.parkgrove.residences.app.services;

import com.torleza.parkgrove.residences.app.entities.allowedAccess;
import com.torleza.parkgrove.residences.app.entities.session;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Instances come from RestClient. Each method returns an unstarted Call that does nothing until
 * execute() or enqueue() is called.
 */
public interface AuthService {
    @GET
    Call<allowedAccess> getAuthentication(@Url String url);

    @GET
    Call<session> getSession(@Url String url);

    @GET
    Call<ResponseBody> getPhone(@Url String url);

    @GET
    Call<ResponseBody> openDoor(@Url String url);

    @GET
    Call<ResponseBody> getActivity(@Url String url);

    @GET
    Call<ResponseBody> getMenu(@Url String url);

    @GET
    Call<ResponseBody> getReservationActivities(@Url String url);

    @GET
    Call<ResponseBody> setAAEP(@Url String url);

    @GET
    Call<ResponseBody> requestKeys(@Url String url);

    @GET
    Call<ResponseBody> getActivities(@Url String url);

    @GET
    Call<ResponseBody> getInvitationCode(@Url String url);

    @GET
    Call<ResponseBody> deRegisterKey(@Url String url);

    @GET
    Call<ResponseBody> getDocumentsActivities(@Url String url);

    @GET
    Call<ResponseBody> getDetailActivities(@Url String url);

    @GET
    Call<ResponseBody> setEndpoint(@Url String url);

    @GET
    Call<ResponseBody> transferKey(@Url String url);

    @GET
    Call<ResponseBody> doLogOut(@Url String url);

    @GET
    Call<ResponseBody> changePassword(@Url String url);

    @GET
    Call<ResponseBody> getSetReservation(@Url String url);

    @GET
    Call<ResponseBody> getUsers(@Url String url);

    @GET
    Call<ResponseBody> getBeacons(@Url String url);

    @GET
    Call<ResponseBody> users(@Url String url);
}
