package com.velrivik.tsmart.interfaces;

public class Topics {
    /**
     * Mqtt topic qos default
     */
    public static final int QOS_DEFAULT = 0;

    /**
     * Mqtt topic base
     */
    public static final String BUSINESS = "/business";

    /**
     * Mqtt business request/response topic
     */
    public static final String BUSINESS_REQUEST = BUSINESS + "/request";
    public static final String BUSINESS_RESPONSE = BUSINESS + "/response";
    public static final String BUSINESS_RESPONSE_V2 = BUSINESS_RESPONSE + "/v2";

    /**
     * Mqtt release topic
     */
    public static final String NOTICE_RELEASE = "/notice/release";

    /**
     * Mqtt download topic
     */
    public static final String DOWNLOAD_POINTDATA = "/download/point/data";

    public static final String UPLOAD_POINTDATA = "/upload/point/data";

    public static final String DOWNLOAD_PASS = "/download/passdata";
}
