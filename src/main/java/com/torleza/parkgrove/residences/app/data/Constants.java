/*
 * Builds service URL pieces, combining the base address with the project path.
 */
package com.torleza.parkgrove.residences.app.data;

import com.torleza.parkgrove.residences.app.TorlezaClass;

public final class Constants {

    public static final String BASE_URL = System.getProperty("portal.url", "https://portal.example/mobile/");
    public static final String REST_API = "ws/dologin.asmx/";
    /**
     * PROJECT_ID is read once when this class initializes, so a later change to it is not
     * reflected here.
     */
    public static final String projectURL = "getURL.asp?projID="+TorlezaClass.PROJECT_ID ;
    public static final String URL_GET_OFFICIAL = BASE_URL+projectURL;
    public static final String URL_GET_LOGIN = "doLogin?";
    public static final String KEY_GET_AUTH = "doLogin?";

}
