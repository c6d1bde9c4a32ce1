/*
 * Holds app-wide constants: the base address that ApiUrlBuilder prefixes to API paths, key
 * strings, the code values one to three, and map constants with two mutable location fields that
 * start at the default point. Every field except DEFAULT_LOCATION is a non-final static, so any
 * code can reassign it.
 */
package com.zenmeza.cn.config;

import com.amap.api.services.core.LatLonPoint;

public class AppConstants {

    public static class ApiUrlBuilder {
        /**
         * Plain concatenation after a base that ends in a slash, so str should not start with one
         * or the result gets a double slash.
         */
        public static String buildApiUrl(String str) {
            return "https://www.server.example:8888/" + str;
        }
    }

    public static String CUST_TYPE_KEY = "custtype";
    public static String CUS_NAME_KEY = "CUS_NAME";
    public static String CHANCE_SOURCE_KEY = "chancesource";
    public static String CODE_ONE = "1";
    public static String CODE_TWO = "2";
    public static String CODE_THREE = "3";

    /**
     * BasePuToListActivity.onLoadComplete stores the item count and page number under these two
     * keys.
     */
    public static String LIST_COUNT_KEY = "listcount";
    public static String LIST_PAGE_NO_KEY = "listpageno";

    public static String HUIKUAN_CHECK_KEY = "huikuancheck";
    public static String BUSINESS_CHECK_KEY = "businesscheck";
    public static String WORK_REPORT_KEY = "workreport";
    public static String PRODUCT_CHECK_KEY = "productcheck";
    public static String BUSINESS_XS_CHECK_KEY= "businessxscheck";
    public static String BUSINESS_ALL_XS_CHECK_KEY= "businessallxscheck";
    /** Tab pages the CRM hub resets before it opens a module. */
    public static String todayOrderPageKey = "todayorderpage";
    public static String businessPageKey = "businesspage";
    public static String orderPageKey = "orderpage";
    public static String orderSubPageKey = "ordersubpage";
    public static String managerPageKey = "managerpage";
    public static String managerSubPageKey = "managersubpage";

    public static String ORDER_NOT_CHECK_KEY = "ordernotcheck";
    public static String ORDER_CHECK_KEY = "ordercheck";
    public static String SALES_NOT_CHECK_KEY = "salesnotcheck";
    public static String SALES_CHECK_KEY = "salescheck";
    public static String SALES_XS_CHECK_KEY = "salesxscheck";
    public static String SECRET_CHECK_KEY = "secretcheck";
    public static String MY_SECRET_CHECK_KEY = "mysecretcheck";
    public static String MY_AUDIT_CHECK_KEY = "myauditcheck";

    public static String NONE_VALUE = "-1";
    public static String EMPTY_VALUE_1 = "";
    public static String EMPTY_VALUE_2 = "";
    public static String EMPTY_VALUE_3 = "";

    /**
     * Equatorial radius of the WGS-84 ellipsoid, in metres.
     */
    public static double EARTH_RADIUS = 6378137.0;
    // 默认定位坐标
    public static final LatLonPoint DEFAULT_LOCATION = new LatLonPoint(34.807026, 113.574185);
    /** Where the map screens centre before their first fix. */
    public static LatLonPoint lastLocation = DEFAULT_LOCATION;
    /**
     * Both fields start as the same DEFAULT_LOCATION object; reassigning one leaves the other
     * unchanged.
     */
    public static LatLonPoint currentLocation = DEFAULT_LOCATION;
    /** The field AddContactActivity last checked. */
    public static String lastEditedField;


}
