package com.prilaren.recycle.net;

/**
 * Envelope of every server answer: {error_no, error_info, result}. A negative error_no is an
 * error described by error_info; otherwise result holds the data.
 */
public class BaseResultEntity<T> {
    private int error_no;
    private String error_info;
    private T result;

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
