/*
 * InputFilter that keeps ideographs, tested through ChineseCharFilter.isChinese, plus a given set
 * of characters. The no-argument form allows ASCII digits, letters and both ASCII and full-width
 * parentheses.
 */
package com.prilaren.recycle.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只允许输入汉字和指定的字符（默认为数字、英文字母和括号），过滤表情和其他符号
 */
public class EditValueFilter implements InputFilter {
    private final String allowChars;

    public EditValueFilter() {
        this("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM()（）");
    }

    public EditValueFilter(String allowChars) {
        // A null set is stored as empty, so only ideographs pass.
        this.allowChars = allowChars == null ? "" : allowChars;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder out = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (ChineseCharFilter.isChinese(c) || allowChars.indexOf(c) >= 0) {
                out.append(c);
            }
        }
        // Null keeps the input exactly as typed.
        return out.length() == end - start ? null : out.toString();
    }
}
