/*
 * Static helpers used across the app. They convert money, weight and percentages from cent and
 * gram strings with BigDecimal, validate input, write Chinese numerals and pinyin initials, and
 * read screen metrics and asset files. They also compress images with an optional watermark, GZIP
 * and hex-encode data, RSA-encrypt text, parse weighbridge readings and look up download status.
 * The numeric converters all go through toDecimal, so empty or unparsable input gives 0 rather
 * than an exception. Nothing keeps state between calls beyond constant tables.
 */
package com.prilaren.recycle.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.prilaren.recycle.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

public class Utils {

    private static final String TAG = "Utils";
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    private static final BigDecimal THOUSAND = new BigDecimal("1000");
    /**
     * Digit words indexed by digit value and place words for ones to thousands, indexed by a
     * digit's position from the right in int2chineseNum.
     */
    private static final String[] CHINESE_NUM = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] CHINESE_UNIT = {"", "十", "百", "千"};
    /**
     * Limit in pixels for the longer side; sampling only halves, so the result can fall well below
     * it, for example 1000.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    /**
     * 空或非数字按0处理
     */
    private static BigDecimal toDecimal(String value) {
        // A null or empty value, "1,000" and "abc" all silently become 0; surrounding spaces are
        // trimmed before parsing.
        if (TextUtils.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 分转元，去掉末尾的0：1250 -> 12.5
     */
    public static String fen2yuan(String fen) {
        // Rounds half up to two places, then strips zeros: 1234.5 gives 12.345, then 12.35; 1200
        // gives 12.00, then 12. toPlainString matters because 100000 strips to 1E+3 and must print
        // as 1000.
        BigDecimal yuan = toDecimal(fen).divide(HUNDRED, 2, RoundingMode.HALF_UP);
        return yuan.compareTo(BigDecimal.ZERO) == 0 ? "0" : yuan.stripTrailingZeros().toPlainString();
    }

    /**
     * 分转元，取整：150000 -> 1500
     */
    public static String fen2yuanScale0(String fen) {
        // Rounds half up to whole yuan: 150 gives 1.5, then 2; 149 gives 1.
        return toDecimal(fen).divide(HUNDRED, 0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分转元，两位小数：12345 -> 123.45
     */
    public static String fen2yuanScale2(String fen) {
        // Trailing zeros are kept, so 1200 gives "12.00".
        return toDecimal(fen).divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分转元，三位小数（单价）：250.5 -> 2.505
     */
    public static String fen2yuanScale3(String fen) {
        return toDecimal(fen).divide(HUNDRED, 3, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分转元，用于输入框和请求参数的两位小数纯数字：1250 -> 12.50
     */
    public static String fen2yuanOther(String fen) {
        // Gives the same result as fen2yuanScale2 for every input.
        return toDecimal(fen).divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 均价（分）转元，最多三位小数
     */
    public static String formatPrice(String price) {
        // Stripping gives a short form: 25050 gives 250.500, then 250.5; a zero price is returned
        // as "0".
        BigDecimal yuan = toDecimal(price).divide(HUNDRED, 3, RoundingMode.HALF_UP);
        return yuan.compareTo(BigDecimal.ZERO) == 0 ? "0" : yuan.stripTrailingZeros().toPlainString();
    }

    /**
     * 克转千克，最多两位小数：12345 -> 12.35
     */
    public static String g2kg(String g) {
        // 12345 g gives 12.345, which rounds half up to 12.35; 12000 gives "12".
        BigDecimal kg = toDecimal(g).divide(THOUSAND, 2, RoundingMode.HALF_UP);
        return kg.compareTo(BigDecimal.ZERO) == 0 ? "0" : kg.stripTrailingZeros().toPlainString();
    }

    /**
     * 百分数转小数："6" -> 0.06
     */
    public static double toPercentage(String rate) {
        // Dividing by 100 always terminates, so the division needs no scale and cannot throw: "6"
        // gives 0.06 and "" gives 0.0.
        return toDecimal(rate).divide(HUNDRED).doubleValue();
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Optional minus, digits, optional fraction: "-3.5" passes, while "3.", ".5", "+3" and "
        // 3" fail.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * 是否包含表情、符号等非法字符（只允许文字、数字、空格和 -_()（）·）
     */
    public static boolean isErrorString(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Every surrogate, as used by characters outside the Basic Multilingual Plane such as
            // most emoji, is refused even if it forms a letter.
            if (Character.isSurrogate(c)) {
                return true;
            }
            // isLetterOrDigit accepts letters and digits of any script, ideographs included;
            // isWhitespace also accepts tabs and newlines.
            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c) && "-_()（）·".indexOf(c) < 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return email.matches("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    /**
     * 18位身份证号码校验（含校验位）
     */
    public static boolean isIDNumber(String id) {
        // Exactly 17 digits plus a digit or X/x; 15-digit numbers are rejected.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        // Characters at 0-based positions 10–13 must form a month 1–12 and a day 1–31; the number
        // of days in each month is not checked.
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        int sum = 0;
        // Weighted sum of the first 17 digits; its remainder mod 11 picks the required last
        // character, so a sum of 189 gives remainder 2 and needs 'X' (a lower-case 'x' also
        // matches after toUpperCase).
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return checks[sum % 11] == Character.toUpperCase(id.charAt(17));
    }

    /**
     * 阿拉伯数字转中文数字：1 -> 一，12 -> 十二，105 -> 一百零五
     */
    public static String int2chineseNum(int num) {
        if (num == 0) {
            return CHINESE_NUM[0];
        }
        // Negative numbers get the 负 prefix and recurse on the magnitude.
        if (num < 0) {
            return "负" + int2chineseNum(-num);
        }
        // Splits at 万 and recurses on both halves: 105000 gives high 10 ("十") and low 5000 ("五千"),
        // so "十万五千"; a low part under 1000 gets a 零, so 10005 gives "一万零五".
        if (num >= 10000) {
            int high = num / 10000;
            int low = num % 10000;
            String result = int2chineseNum(high) + "万";
            if (low == 0) {
                return result;
            }
            return result + (low < 1000 ? CHINESE_NUM[0] : "") + int2chineseNum(low);
        }
        String digits = String.valueOf(num);
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        // Zeros only set a flag, so a run of zeros becomes one 零 before the next non-zero digit
        // and trailing zeros vanish: 1005 gives "一千零五" and 1500 gives "一千五百".
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                sb.append(CHINESE_NUM[0]);
                zero = false;
            }
            sb.append(CHINESE_NUM[d]).append(CHINESE_UNIT[unit]);
        }
        String result = sb.toString();
        // 10-19 读作 十、十一...
        if (num >= 10 && num < 20) {
            // Drops the leading 一, so 12 changes from "一十二" to "十二".
            result = result.substring(1);
        }
        return result;
    }

    /**
     * 员工职能编号（逗号分隔，从1开始）转为名称，例如"1,3" -> "采购员、财务"
     */
    public static String getEmployeeFunction(Context context, String functions) {
        if (TextUtils.isEmpty(functions)) {
            return "";
        }
        // Codes are 1-based indexes into the employee_function string array.
        String[] names = context.getResources().getStringArray(R.array.employee_function);
        StringBuilder sb = new StringBuilder();
        for (String code : functions.split(",")) {
            int index;
            try {
                // Unparsable or out-of-range codes are skipped without a separator; with a
                // three-entry array, "1,x,9" gives just the first name.
                index = Integer.parseInt(code.trim()) - 1;
            } catch (NumberFormatException e) {
                continue;
            }
            if (index < 0 || index >= names.length) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(names[index]);
        }
        return sb.toString();
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 读取assets下的json文件
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without their line breaks. On an IOException the error is
                // logged and whatever was read so far is returned, possibly "".
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "getJson " + fileName, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return sb.toString();
    }

    /**
     * 汉字的拼音首字母（大写），非字母开头返回"#"
     */
    public static String getAlpha(String str, Context context) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            return "#";
        }
        // Only the first non-blank character decides the result.
        String first = str.trim().substring(0, 1);
        // Transliterator is android.icu from API 29 (Q); on older versions a non-Latin first
        // character ends as "#". Latin-ASCII removes tone marks, so 张 gives zhang and returns "Z".
        if (!first.matches("[A-Za-z]") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            first = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(first).trim();
        }
        if (first.length() > 0 && first.substring(0, 1).matches("[A-Za-z]")) {
            return first.substring(0, 1).toUpperCase(Locale.ROOT);
        }
        return "#";
    }

    /**
     * 压缩图片：长边不超过1280，按quality保存为JPEG到filePath；text不为空时在左下角加水印文字
     */
    public static File compressImage(String srcPath, String filePath, int quality, String text, Context context) {
        File outFile = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass reads only the size and allocates no pixels.
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample size until the longer side fits: for 4000x3000, a size of 2 still
        // gives 2000 > 1280, so 4 gives 1000. An unreadable file reports -1 and keeps sample 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            // 无法解码时原样返回
            return new File(srcPath);
        }
        if (!TextUtils.isEmpty(text)) {
            // A decoded bitmap may be immutable, so a mutable ARGB_8888 copy is drawn on and the
            // decoded one is freed.
            Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = mutable;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
            // The text size is one thirtieth of the width but at least 12dp; a 1200-pixel width
            // gives 40px. The baseline sits half a text size in from the left and up from the
            // bottom.
            paint.setTextSize(Math.max(bitmap.getWidth() / 30f, dp2px(context, 12)));
            canvas.drawText(text, paint.getTextSize() / 2, bitmap.getHeight() - paint.getTextSize() / 2, paint);
        }
        File parent = outFile.getParentFile();
        // Missing parent folders are created before the stream is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "compressImage", e);
            // A write error returns the source file, as in the undecodable case; the finally block
            // still recycles the bitmap and closes the stream.
            return new File(srcPath);
        } finally {
            // The bitmap is recycled on every path after decoding, so nothing may use it once this
            // method returns.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return outFile;
    }

    /**
     * GZIP压缩字符串
     */
    public static byte[] compress(String str, String charset) throws IOException {
        // Null compresses as the empty string; an unknown charset throws
        // UnsupportedEncodingException, which is an IOException.
        if (str == null) {
            str = "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(str.getBytes(charset));
        } finally {
            // Closing the GZIP stream writes its trailer, so out must be read only after this.
            gzip.close();
        }
        return out.toByteArray();
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xFF turns the signed byte into 0–255, so -1 gives "ff" and not "ffffffff";
            // single hex digits get a leading 0, so 10 gives "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() < 2) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * RSA公钥加密（RSA/ECB/PKCS1Padding），publicKey为Base64的X.509公钥，返回Base64密文；失败返回空串
     */
    public static String encrypt(String content, String publicKey) {
        if (content == null || TextUtils.isEmpty(publicKey)) {
            return "";
        }
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // PKCS#1 v1.5 padding limits plaintext to the key size in bytes minus 11, which is 245
            // bytes for a 2048-bit key; longer content fails in doFinal.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt", e);
            return "";
        }
    }

    /**
     * 解析蓝牙地磅发来的一段数据（单位kg，可能带"+"、"kg"、引号、"T,GS,"等），返回重量（克）；没有完整读数返回null
     */
    public static String getWeighbridgeWeight(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Quotes, "kg" in any case, the "T,GS," marker and plus signs are removed first; the minus
        // sign stays, so negative readings keep their sign.
        String cut = data.replaceAll("\"", "").replaceAll("(?i)kg", "")
                .replaceAll("T,GS,", "").replaceAll("\\+", "");
        Matcher matcher = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(cut);
        String value = null;
        // Keeps the last number found, so "+0012.60kg" gives 12.60 and a quoted list such as
        // "12.5","12.6" gives 12.6.
        while (matcher.find()) {
            value = matcher.group();
        }
        if (value == null) {
            return null;
        }
        // Kilograms to grams, rounded half up: 12.60 gives 12600 and 1.2345 gives 1234.5, then
        // 1235.
        return new BigDecimal(value).multiply(THOUSAND).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * True when the DownloadManager download with this id finished with STATUS_SUCCESSFUL; false
     * when it failed, was removed or is unknown.
     */
    public static boolean isDownloadSuccessful(Context context, long id) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        boolean success = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read, since the query filters on a single id.
                success = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            }
            cursor.close();
        }
        return success;
    }
}
