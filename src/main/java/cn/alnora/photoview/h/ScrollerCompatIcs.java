/*
 * OverScrollerCompat marked for Ice Cream Sandwich; its one override calls the inherited
 * OverScroller's computeScrollOffset, as the parent does.
 */
package cn.alnora.photoview.h;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScrollerCompatIcs extends OverScrollerCompat {

    public ScrollerCompatIcs(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

}
