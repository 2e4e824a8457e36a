/*
 * Unchecked exception whose message is either given directly or looked up from a result code.
 */
package com.prilaren.recycle.net;

public class HttpTimeException extends RuntimeException{

    public static final int NO_DATA = 2;

    public HttpTimeException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }

    public HttpTimeException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Only NO_DATA (2) has its own message; every other code, including 0 and negatives, gets
     * "error".
     */
    private static String getApiExceptionMessage(int code) {
        switch (code) {
            case NO_DATA:
                return "无数据";
            default:
                return "error";
        }
    }

}
