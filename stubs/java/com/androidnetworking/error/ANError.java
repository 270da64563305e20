// Stand-in for Fast Android Networking's ANError (com.androidnetworking.error.ANError), which no
// registry here serves: why a request failed (errorCode is the HTTP status, 0 for a connection or
// file error).
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(String errorDetail, int errorCode, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return getMessage();
    }
}
