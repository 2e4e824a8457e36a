/*
 * InputFilter that drops whitespace from inserted text. It covers Java whitespace such as tabs and
 * newlines and also Unicode space characters such as the no-break space, which isWhitespace alone
 * excludes.
 */
package com.prilaren.recycle.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 过滤空格等空白字符
 */
public class SpaceFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder out = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                out.append(c);
            }
        }
        return out.length() == end - start ? null : out.toString();
    }
}
