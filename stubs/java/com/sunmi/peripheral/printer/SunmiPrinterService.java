/*
 * Plain stand-in for the Sunmi printer service (a device): instead of paper, the printed lines go
 * to the static list PRINTED (text up to each line break, feeds as empty lines). Every command
 * with a callback reports success through onRunResult(true).
 */
package com.sunmi.peripheral.printer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SunmiPrinterService {

    /** Every line printed so far, oldest first. */
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder mLine = new StringBuilder();

    SunmiPrinterService() {
    }

    /** Resets the printer state: the pending line is dropped. */
    public synchronized void printerInit(InnerResultCallbcak callback) {
        mLine.setLength(0);
        succeed(callback);
    }

    /** Alignment (0 left, 1 center, 2 right) changes only the look, so the lines stay as given. */
    public synchronized void setAlignment(int alignment, InnerResultCallbcak callback) {
        succeed(callback);
    }

    /** Prints the pending line, then feeds the rest of the n lines as empty ones. */
    public synchronized void lineWrap(int n, InnerResultCallbcak callback) {
        for (int i = 0; i < n; i++) {
            endLine();
        }
        succeed(callback);
    }

    public synchronized void printText(String text, InnerResultCallbcak callback) {
        append(text);
        succeed(callback);
    }

    /** typeface and fontSize change only the look of the text, so only the text is kept. */
    public synchronized void printTextWithFont(String text, String typeface, float fontSize,
                                               InnerResultCallbcak callback) {
        append(text);
        succeed(callback);
    }

    /** Prints what is pending so the paper can be torn off. */
    public synchronized void autoOutPaper(InnerResultCallbcak callback) {
        if (mLine.length() > 0) {
            endLine();
        }
        succeed(callback);
    }

    private void append(String text) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                endLine();
            } else {
                mLine.append(c);
            }
        }
    }

    private void endLine() {
        PRINTED.add(mLine.toString());
        mLine.setLength(0);
    }

    private static void succeed(InnerResultCallbcak callback) {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }
}
