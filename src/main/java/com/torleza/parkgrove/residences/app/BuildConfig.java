package com.torleza.parkgrove.residences.app;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.torleza.parkgrove.residences.app";
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String VERSION_NAME = "27.0";

    public static final int VERSION_CODE = 27;

    /**
     * The lock service code
     */
    public static final int AAMK_LOCK_SERVICE_CODE = 22;

    /**
     * The developer mail to send reports
     */
    public static final String AAMK_EMAIL_LOGS_MAIL = "developer@mail.example";

    /**
     * The application identifier at Apps In Mykey
     */
    public static final String AAMK_APP_ID = "YOUR_AAMK_APP_ID";

    /**
     * The application description provide by Apps In Mykey
     */
    public static final String AAMK_APP_ID_DESCRIPTION = "Example Building App";
}
