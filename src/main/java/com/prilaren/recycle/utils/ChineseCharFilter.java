/*
 * An InputFilter that keeps only CJK ideographs and the name separator '·' from each inserted text
 * and drops every other character.
 */
package com.prilaren.recycle.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只允许输入汉字（以及姓名中的间隔号"·"）
 */
public class ChineseCharFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder out = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isChinese(c) || c == '·') {
                out.append(c);
            }
        }
        // Returning null tells Android to accept the source unchanged; otherwise the kept
        // characters replace it, so pasting "张a三" inserts "张三".
        return out.length() == end - start ? null : out.toString();
    }

    /**
     * Shared with EditValueFilter; it checks the block of a single char, so ideographs stored as
     * surrogate pairs never match.
     */
    static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }
}
