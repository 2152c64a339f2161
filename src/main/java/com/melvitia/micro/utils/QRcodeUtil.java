/*
 * Renders text as a 300×300 QR code bitmap. The text is encoded with a UTF-8 character-set hint,
 * and each set module becomes opaque black and each clear one opaque white. A WriterException is
 * printed and the method returns null.
 */
package com.melvitia.micro.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码
 */
public class QRcodeUtil {

    private static int QR_WIDTH = 300, QR_HEIGHT = 300;

    public static Bitmap createImage(String text) {// 返回一个图像
        try {
            new QRCodeWriter()
                    .encode(text, BarcodeFormat.QR_CODE, QR_WIDTH,
                            QR_HEIGHT);
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT, hints);
            // Pixels are filled in row-major order, so the index is y × QR_WIDTH + x.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // The stride is QR_WIDTH because every row in pixels is exactly one bitmap row wide.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
