/* Stand-in for the BGA-QRCode library (served by no registry here): only what the app calls. */
package cn.bingoogolapple.qrcode.zxing;

/** Decodes a QR code from an image file. No decoder is included here: the result is always null. */
public class QRCodeDecoder {
    public static String syncDecodeQRCode(String picturePath) {
        return null;
    }
}
