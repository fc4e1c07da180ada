// Stand-in for Play services' Result: what a finished API call hands back.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
