/*
 * Encodes text as a QR code with ZXing's QRCodeWriter and turns the bit matrix into an ARGB_8888
 * bitmap of the requested size, which can then be drawn onto a Canvas. drawQRImage checks its
 * inputs and builds the bitmap through the short createQRCodeBitmap overload, which uses UTF-8,
 * error correction "H", margin "2", and black on white. It then copies the bitmap into a rectangle
 * at the given point. Problems are logged and come back as false or null rather than as
 * exceptions, and the full overload catches only WriterException.
 */
package com.iflytek.lab.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.lab.bean.Size;

import java.util.Hashtable;

public class QRUtils {
    public static final String TAG = "QRUtils";

    /**
     * 在canvas上绘制指定的二维码<p>
     *
     * @param qrText    二维码中保存的信息
     * @param center    二维码左上角的坐标，为null时使用(0, 0)
     * @param qrCodeSize 二维码的大小
     * @param canvas    绘制二维码使用的canvas
     * @return 绘制是否成功
     */
    public static final boolean drawQRImage(String qrText, Point center, Size qrCodeSize, Canvas canvas) {

        // Missing canvas or blank text is checked first, then a missing size. center marks the
        // code's top-left corner, not its middle, and null means (0, 0).
        boolean flag;
        if (null == canvas || StringUtils.isBlank(qrText)) {
            flag = false;
            Logging.e(TAG, "null == canvas || StringUtils.isBlank(qrText)");
        } else if (null == qrCodeSize) {
            flag = false;
            Logging.e(TAG, "null == size");
        } else {
            if (null == center)
                center = new Point(0, 0);
            Bitmap qrBitmap = createQRCodeBitmap(qrText, qrCodeSize.width, qrCodeSize.height);
            if (null == qrBitmap) {
                flag = false;
                Logging.e(TAG, "生成二维码失败");
            } else {
                // The bitmap was made at qrCodeSize, so the source and destination rectangles
                // match and it is copied without scaling. At center (10, 20) with size 100x100 it
                // fills (10, 20) to (110, 120).
                canvas.drawBitmap(qrBitmap,
                        new Rect(0, 0, qrBitmap.getWidth(), qrBitmap.getHeight()),
                        new Rect(center.x, center.y, center.x + qrCodeSize.width, center.y + qrCodeSize
                                .height), null);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 生成二维码
     *
     * @return can be null
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        return createQRCodeBitmap(content, width, height, "UTF-8", "H", "2",
                Color.BLACK, Color.WHITE);
    }

    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     *
     * @return can be null
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            @Nullable String character_set, @Nullable String error_correction,
                                            @Nullable String margin, @ColorInt int color_black, @ColorInt int color_white) {

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Negative sizes return null before any encoding is tried.
        if (width < 0 || height < 0) {
            return null;
        }

        try {
            Hashtable<EncodeHintType, String> qrParam = new Hashtable<EncodeHintType, String>();
            // Each hint is added only when non-empty, so passing null leaves that setting to
            // ZXing's own default.
            if (!TextUtils.isEmpty(character_set)) {
                qrParam.put(EncodeHintType.CHARACTER_SET, character_set);
            }

            if (!TextUtils.isEmpty(error_correction)) {
                qrParam.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }

            if (!TextUtils.isEmpty(margin)) {
                qrParam.put(EncodeHintType.MARGIN, margin);
            }

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, qrParam);

            // Pixels are stored row by row with stride width, matching the setPixels call below;
            // for width 200 the module at x 3, y 1 goes to index 203.
            int[] pixels = new int[width * height];
            int pixelValue = 0;
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (matrix.get(x, y)) {
                        pixelValue = color_black;
                    } else {
                        pixelValue = color_white;
                    }
                    pixels[y * width + x] = pixelValue;
                }
            }

            Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            bp.setPixels(pixels, 0, width, 0, 0, width, height);
            return bp;

        } catch (WriterException e) {
            Logging.e(TAG, "createQRCodeBitmap error", e);
        }

        return null;
    }
}
