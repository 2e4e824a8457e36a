/*
 * Renders text as a black-and-white QR code Bitmap with ZXing. The content is encoded as UTF-8
 * with error correction level H and a one-module quiet zone into a BitMatrix. The matrix is then
 * copied pixel by pixel into an ARGB_8888 bitmap of the requested size. Empty content, a
 * non-positive size or an encoding failure gives null.
 */
package com.prilaren.recycle.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ZXingUtils {

    /**
     * 生成width x height的黑白二维码图片，内容为空或生成失败返回null
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H can recover about 30% of damaged codewords but makes the code denser, so less
        // content fits.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // One module of margin in place of QRCodeWriter's default four leaves more of the image
        // for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // Content too long for a QR code at level H raises WriterException, which is caught
            // below and turned into null.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major buffer indexed y * width + x, matching the stride width passed to
            // setPixels.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black and all others opaque white, so the image
                    // has no transparent pixels.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e("ZXingUtils", "createQRImage", e);
            return null;
        }
    }
}
