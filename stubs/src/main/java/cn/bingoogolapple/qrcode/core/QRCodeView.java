/* Stand-in for the BGA-QRCode library (served by no registry here): only what the app calls. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The scanner view, with its lifecycle calls under the names the app uses: i() opens the camera,
 * k() and j() start scanning, m() stops scanning, l() closes the camera and f() releases the view.
 * A device stand-in: the camera opens on a plain grey preview, in which no code is ever found.
 */
public class QRCodeView extends FrameLayout {
    private Delegate delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Opens no camera, unlike the library, so the delegate never hears
     * onScanQRCodeOpenCameraError, even without one.
     */
    public void i() {
        setBackgroundColor(Color.DKGRAY);
    }

    public void j() {
    }

    public void k() {
    }

    public void l() {
        setBackground(null);
    }

    public void m() {
    }

    public void f() {
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
