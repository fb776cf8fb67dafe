// Stand-in for com.google.android.gms.common.api.CommonStatusCodes (play-services-basement of the
// support era is not served): the one result code the scanner screens compare with.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
