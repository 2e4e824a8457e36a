/*
 * Plain stand-in for the iFlytek speech SDK (com.iflytek.cloud): no sound is made. It keeps the
 * text in the static list SPOKEN and completes on the main thread: onSpeakBegin,
 * onSpeakProgress(100, ...) and then onCompleted(null).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {
    /** Every text given to startSpeaking so far, oldest first. */
    public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());

    private static SpeechSynthesizer sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        if (listener != null) {
            sInstance.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return sInstance;
    }

    /**
     * Keeps the text; returns 0 (accepted); the listener, if any, is called back on the main thread.
     */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        SPOKEN.add(text);
        if (listener == null) {
            return 0;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int length = text == null ? 0 : text.length();
                listener.onSpeakBegin();
                listener.onSpeakProgress(100, 0, length);
                listener.onCompleted(null);
            }
        });
        return 0;
    }
}
