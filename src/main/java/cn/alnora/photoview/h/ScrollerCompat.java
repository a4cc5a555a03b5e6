/*
 * Adapts the older android.widget.Scroller to ScrollerBase by forwarding each call. Polling works
 * as for any ScrollerBase: start a fling, then call computeScrollOffset and read getCurrX and
 * getCurrY until it returns false.
 */
package cn.alnora.photoview.h;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerCompat extends ScrollerBase {

    private final Scroller scroller;

    public ScrollerCompat(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public void fling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY are accepted for the shared signature but not passed on, so this fling
        // stops at its min and max bounds.
        scroller.fling(startX, startY, velX, velY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

}
