/*
 * Holds a notification response that Gson maps from the JSON keys named in the annotations. Every
 * field is a String, including success and httpStatus, so callers compare text rather than
 * booleans or numbers. The no-argument constructor leaves all fields null for Gson to fill, and
 * the full constructor sets them directly.
 */
package com.torleza.parkgrove.residences.app.util;

import com.google.gson.annotations.SerializedName;

public class NotificationRes {
    public NotificationRes(String count, String message, String success, String errorMessage, String httpStatus) {
        this.count = count;
        this.message = message;
        this.success = success;
        this.errorMessage = errorMessage;
        this.httpStatus = httpStatus;
    }

    public NotificationRes() {
    }

    @SerializedName("count")
    String count;
    @SerializedName("message")
    String message;
    @SerializedName("success")
    String success;
    @SerializedName("errorMessage")
    String errorMessage;
    @SerializedName("httpStatus")
    String httpStatus;

    public String getCount() {
        return count;
    }

    /**
     * Returns the raw success text, not a boolean. It is null if the key was absent.
     */
    public String isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getHttpStatus() {
        return httpStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHttpStatus(String httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
