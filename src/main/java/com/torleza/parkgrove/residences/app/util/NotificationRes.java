package com.torleza.parkgrove.residences.app.util;

import c.a.b.y.c_2;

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

    @c_2("count")
    String count;
    @c_2("message")
    String message;
    @c_2("success")
    String success;
    @c_2("errorMessage")
    String errorMessage;
    @c_2("httpStatus")
    String httpStatus;

    public String getCount() {
        return count;
    }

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
