/*
 * Abstract scroller whose methods match those of Android's Scroller and OverScroller. Callers can
 * start, step and stop a fling and read its position without knowing which one backs it.
 */
package cn.alnora.photoview.h;

/**
 * Common contract of the fling scrollers (ScrollerCompat, OverScrollerCompat).
 */
public abstract class ScrollerBase {

    public abstract boolean computeScrollOffset();

    public abstract boolean isFinished();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                               int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();
}
