/*
 * Integer request modes; RequestConfig starts as NORMAL, and getOnlyLocalConfig sets NORMAL
 * explicitly.
 */
package com.velrivik.tsmart.tcp.constant;

public class RequestType {
    public static final int NORMAL = 0;
    public static final int ONLY_REQUEST = 1;
    public static final int REQUEST_ONCE = 2;
}
