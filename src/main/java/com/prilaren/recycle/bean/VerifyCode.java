/*
 * Holds a single code string that code in the same package can read without the getter.
 */
package com.prilaren.recycle.bean;

public class VerifyCode {
    String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
