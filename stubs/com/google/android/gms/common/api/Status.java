// Stand-in for Play services' Status: whether an API call succeeded (code 0 or less, as in Play services).
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
