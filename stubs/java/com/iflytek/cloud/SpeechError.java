/*
 * Plain stand-in for the iFlytek speech SDK (com.iflytek.cloud): no speech engine, only the types
 * the app uses. The error passed to onCompleted; the stand-in never fails, so it passes null.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
