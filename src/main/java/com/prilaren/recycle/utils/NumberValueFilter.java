/*
 * InputFilter that strips every character except ASCII 0–9 from inserted text, so full-width
 * digits are dropped too, and returns null when nothing was removed.
 */
package com.prilaren.recycle.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只允许输入数字0-9
 */
public class NumberValueFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder out = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(c);
            }
        }
        return out.length() == end - start ? null : out.toString();
    }
}
