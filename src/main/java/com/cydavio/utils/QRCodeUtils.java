/*
 * Renders text as a QR code bitmap, optionally stamps a logo in its centre, and saves the result
 * as a JPEG file, reporting success as a boolean.
 */
package com.cydavio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtils {

    /**
     * 生成中间带logo的二维码图片(JPEG)并写入文件; 用最高容错级别H, 所以被logo遮住的部分仍可识别
     *
     * @param logoBm   二维码中间的logo, 占二维码宽度的1/5
     * @param filePath 图片保存路径
     * @return 是否生成成功
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Leaves a quiet zone of two modules around the code.
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // A row-major ARGB buffer in which each matrix cell becomes one opaque black or white
            // pixel.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                // The logo keeps its aspect ratio: a 500 px code and a 200×100 logo give a 100×50
                // logo placed at left 200, top 225.
                int logoWidth = widthPix / 5;
                int logoHeight = logoWidth * logoBm.getHeight() / logoBm.getWidth();
                int left = (widthPix - logoWidth) / 2;
                int top = (heightPix - logoHeight) / 2;
                new Canvas(bitmap).drawBitmap(logoBm, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
            }
            // Creates any missing parent directories so the stream can open.
            new File(filePath).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // Compresses at quality 100 and returns the result of compress; the stream is
                // closed even when compress throws.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
