/*
 * Holds the key names for request parameters and the OS value sent with HTTP calls. Every field is
 * static but not final, so any code can reassign one, and every later reader sees the new value.
 */
package com.velrivik.tsmart.interfaces;

/**
 * 通用请求KEY
 */
public class HttpBaseParam {

    public static String OS = "android";

    public static String PARAM_USER_NAME = "userName";

    public static String PARAM_COMPANY_ID = "companyId";

    public static String PARAM_DESCRIBE = "describe";

    public static String PARAM_TITLE = "title";

    /**
     * The record key is sent as the plain name "id", not as "recordId".
     */
    public static String PARAM_RECORD_ID = "id";

    public static String PARAM_PAGE_SIZE = "pageSize";

    public static String PARAM_PAGE_NUMBER = "pageNumber";

    public static String PARAM_TYPE = "type";

    public static String PARAM_FAMILY_ID = "familyId";

    public static String PARAM_USER_ID = "userId";

    public static String PARAM_PASSWORD = "password";

    public static String PARAM_TIMEZONE = "timezone";

    public static String PARAM_DEVICE_NAME = "deviceName";

    public static String PARAM_DEVICE_ID = "deviceId";

    public static String PARAM_DEVICE_UID = "uid";

    public static String PARAM_PRODUCT_TYPE = "productTypeId";

    public static String PARAM_PRODUCT_ID = "productId";

    /**
     * Spelled like the standard HTTP Authorization header and capitalised, unlike the other keys.
     */
    public static String PARAM_AUTHORIZATION = "Authorization";

    /**
     * Snake-case key that is separate from PARAM_PRODUCT_ID ("productId"); the two strings are
     * different map keys and cannot replace each other.
     */
    public static String PARAM_PRODUCT_ID_ = "product_id";

    public static String PARAM_PRODUCT_TYPE_ID = "product_type_id";


}
