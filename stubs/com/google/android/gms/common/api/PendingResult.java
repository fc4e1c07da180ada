// Stand-in for Play services' PendingResult: the stand-ins do their work when called, so await() returns the finished result.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
