/*
 * Plain stand-in for the iFlytek speech SDK (com.iflytek.cloud): told the result of creating a
 * synthesizer; the stand-in always reports 0 (success).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
