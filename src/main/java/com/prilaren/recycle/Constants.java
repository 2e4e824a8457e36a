/*
 * Shared string constants for the recycling app: storage and cache keys, extra names, two
 * Bluetooth device names, status codes for purchase, sell and pay orders, tax-rate modes, employee
 * role codes, server and MQTT endpoints from the build configuration, and receipt print labels.
 * Two non-final static fields act as app-wide mutable state.
 */
package com.prilaren.recycle;

public class Constants {
    public static final String FILE_PATH = "recycle";

    public static final String KEY_SETTINGS_ORDER_MONEY = "orderConfigMoney";
    public static final String LOGIN_USER = "userInfo";
    public static final String LOGIN_ACCOUNT = "account";
    public static final String CACHE_PK = "publicKey";
    public static final String EXTRA_IMAGE_CURRENT = "current";
    public static final String EXTRA_IMAGE_URI = "imageuri";
    public static final String BLUETOOTH = "HC-06";
    public static final String BLUETOOTH2 = "WXL-Q10";
    /**
     * Purchase statuses are numeric strings compared as text, so "1" and "01" are different
     * values; cancel uses "999", outside the 1–7 run.
     */
    public static final String STATUS_PURCHASE_ORDER_CONFIRMING = "1";
    public static final String STATUS_PURCHASE_ORDER_SETTLEING = "2";
    public static final String STATUS_PURCHASE_ORDER_SETTILED = "3";
    public static final String STATUS_PURCHASE_ORDER_RETURNED = "4";
    public static final String STATUS_PURCHASE_ORDER_REPEALED = "5";
    public static final String STATUS_PURCHASE_ORDER_CLOSED = "6";
    public static final String STATUS_PURCHASE_ORDER_CHECK = "7";
    public static final String STATUS_PURCHASE_ORDER_CANCEL = "999";
    /**
     * Sell statuses carry a leading zero ("01"–"04"), unlike purchase statuses, so they cannot be
     * used in place of each other.
     */
    public static final String STATUS_SELL_ORDER_RETURNED = "02";
    public static final String STATUS_SELL_ORDER_REPEALED = "03";
    public static final String STATUS_SELL_ORDER_CONFIRM = "01";
    public static final String STATUS_SELL_ORDER_VERIFY = "04";

    /**
     * Not final, so any code may overwrite it; it starts as an empty string rather than null.
     */
    public static String BLUETOOTH_WEIGHT = "";

    public static String ERROR_MESSAGE = "";
    //付款单状态
    public static final String STATUS_PAY_ORDER_SETTLEING = "1";
    /**
     * Pay statuses reuse "1" and "2", so a value only has meaning next to the order type it is
     * checked against.
     */
    public static final String STATUS_PAY_ORDER_SETTILED = "2";

    public static final String RATE_CONTAIN = "1";
    public static final String RATE_EXTRA = "2";

    public static final String FUNCTION_EMPLOYEE_PURCHASE = "1"; //采购员
    public static final String FUNCTION_EMPLOYEE_SELL = "2"; //销售员
    public static final String FUNCTION_EMPLOYEE_FINANCE = "3"; //财务
    public static final String FUNCTION_EMPLOYEE_LEADER = "4"; //管理员

    /**
     * Read from the generated BuildConfig, so these values change with the build, not at runtime.
     */
    public static final String BASE_URL = BuildConfig.BASE_URL;
    public static final String FILE_DOWNLOAD_URL = BuildConfig.FILE_DOWNLOAD_URL;
    public static final String FILE_UPLOAD_URL = BuildConfig.FILE_UPLOAD_URL;

    public static final String MQTT_IP = BuildConfig.MQTT_IP;
    /**
     * The port is kept as a string, so code that needs a number must parse it; 1883 is the
     * standard unencrypted MQTT port.
     */
    public static final String MQTT_PORT = "1883";

    /**
     * Labels are literal Chinese text, so editing a value changes what appears on printed
     * receipts.
     */
    public static final String PRINT_CONTENT_DJ = "单价";
    public static final String PRINT_CONTENT_CGSDZ = "采购商地址";
    public static final String PRINT_CONTENT_CPH = "车牌号";
    public static final String PRINT_CONTENT_JE = "金额";
    public static final String PRINT_CONTENT_JZ = "净重";
    public static final String PRINT_CONTENT_KL = "扣率";
    public static final String PRINT_CONTENT_KZ = "扣重";
    public static final String PRINT_CONTENT_SFZH = "身份证号";
    public static final String PRINT_CONTENT_LXDH = "联系电话";
    public static final String PRINT_CONTENT_CGSLXDH = "采购商联系电话";
    public static final String PRINT_CONTENT_CGY = "采购员";
}
