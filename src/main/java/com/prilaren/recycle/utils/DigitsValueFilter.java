/*
 * InputFilter for decimal amounts that judges each inserted character by the whole text it would
 * produce, so the one-point, decimal-places and leading-zero rules hold for the field as a whole,
 * including edits made in the middle.
 */
package com.prilaren.recycle.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字输入过滤：只允许数字和一个小数点，小数点后最多digits位（digits为0时不允许小数点），不允许多余的前导0
 */
public class DigitsValueFilter implements InputFilter {
    /**
     * Two decimal places unless setDigits is called; setDigits returns this so it can be chained
     * onto the constructor.
     */
    private int digits = 2;

    public DigitsValueFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text around the replaced range, kept so each candidate is tested as before + kept
        // characters + next character + after.
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        StringBuilder out = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Other characters are only skipped; later digits in the same insertion are still
            // considered.
            if ((c < '0' || c > '9') && c != '.') {
                continue;
            }
            // With before "1.2" and typing "34": "1.23" passes and "1.234" fails, so the filter
            // returns "3".
            if (!isValid(before + out + c + after)) {
                // 超出限制，其后的字符一并舍去（如setDigits(0)时"12.5"保留为"12"）
                break;
            }
            out.append(c);
        }
        if (out.length() == end - start) {
            // 全部保留，原样输入
            return null;
        }
        return out.toString();
    }

    private boolean isValid(String text) {
        int point = text.indexOf('.');
        if (point >= 0) {
            // A second point is never allowed, and with digits 0 or less no point is allowed at
            // all.
            if (digits <= 0 || text.indexOf('.', point + 1) >= 0) {
                return false;
            }
            // Counts the characters after the point: with digits 2, "3.456" has 5 - 1 - 1 = 3 and
            // is refused.
            if (text.length() - point - 1 > digits) {
                return false;
            }
        }
        // 整数部分不能以0开头，如"05"
        int intLength = point >= 0 ? point : text.length();
        return !(intLength > 1 && text.charAt(0) == '0');
    }
}
