/* Stand-in for the BGA-QRCode library (served by no registry here): only what the app calls. */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** The ZXing-backed scanner view placed in the app's layout. */
public class ZXingView extends QRCodeView {
    /**
     * Adds no decoder, unlike the library's ZXingView.
     */
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
