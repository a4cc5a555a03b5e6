/*
 * Renders text as a square QR code bitmap with zxing and can place a logo in its centre. Each
 * public overload fills in defaults (black code, white background, no logo) and calls the
 * five-argument version. That version encodes the content into a bit matrix, maps each module to
 * one of two colours, and hands the bitmap to overlayLogo.
 */
package cn.alnora.learning.teacher.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码工具类
 *
 */
public class QrCodeGenerator {

    /**
     * Shared encoding hints: UTF-8 text, error-correction level H, which is the highest zxing
     * offers and can tolerate part of the code being covered by the logo, and zero margin, so the
     * code reaches the bitmap edges.
     */
    public static final Map<EncodeHintType, Object> HINTS = new EnumMap<>(EncodeHintType.class);

    static {
        HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        HINTS.put(EncodeHintType.MARGIN, 0);
    }

    private QrCodeGenerator() {
    }

    /**
     * 黑色二维码，无logo
     */
    public static Bitmap createQrCode(String content, int size) {
        return createQrCode(content, size, Color.BLACK, Color.WHITE, null);
    }

    /**
     * 自定义颜色的二维码，无logo
     */
    public static Bitmap createQrCode(String content, int size, int codeColor) {
        return createQrCode(content, size, codeColor, Color.WHITE, null);
    }

    /**
     * 自定义颜色的二维码, 有logo
     */
    public static Bitmap createQrCode(String content, int size, int codeColor, Bitmap logo) {
        return createQrCode(content, size, codeColor, Color.WHITE, logo);
    }

    /**
     * 自定义所有内容的二维码
     */
    public static Bitmap createQrCode(String content, int size, int codeColor, int bgColor, Bitmap logo) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content,
                    BarcodeFormat.QR_CODE, size, size, HINTS);
            // Pixels are stored row by row: with size 200, the module at x = 3, y = 1 goes to
            // index 1 * 200 + 3 = 203.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * size + x] = codeColor;
                    } else {
                        pixels[y * size + x] = bgColor;
                    }
                }
            }
            Bitmap qrBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            // Without a logo, overlayLogo returns this bitmap unchanged.
            return overlayLogo(qrBitmap, logo);
        } catch (Exception e) {
            // Any failure, whether from encoding or from creating the bitmap, returns null, so
            // callers must check the result.
            return null;
        }
    }

    /**
     * 二维码上覆盖logo，logo缩放为二维码宽度的1/5
     */
    private static Bitmap overlayLogo(Bitmap src, Bitmap logo) {
        if (src == null || logo == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // Scale that shrinks the logo to one fifth of the QR width: with a 500-pixel code and a
        // 200-pixel logo, 500 / 5 / 200 = 0.5, giving a 100-pixel logo.
        float scaleLogo = srcWidth * 1.0f / 5 / logoWidth;

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The logo is drawn centred in unscaled coordinates, and scaling about the centre
            // keeps it centred: a logo drawn from 150 to 350 becomes 200 to 300.
            canvas.scale(scaleLogo, scaleLogo, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // A drawing failure yields null, which createQrCode returns to its caller.
            bitmap = null;
        }
        return bitmap;
    }
}
