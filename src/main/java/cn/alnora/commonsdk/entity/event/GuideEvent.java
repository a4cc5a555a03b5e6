/*
 * Event pointing at a target view and a guide type, one of five int constants numbered 1 to 5. The
 * three-argument constructor also sets a second view, which otherwise stays null.
 */
package cn.alnora.commonsdk.entity.event;

import android.view.View;

public class GuideEvent {
    public static final int GUIDE_CLASS_MANAGE = 1;
    public static final int GUIDE_TASK = 2;
    public static final int GUIDE_CLASS = 3;
    public static final int GUIDE_PUBLISH = 4;
    public static final int GUIDE_STU_HOMEWORK = 5;

    public View target;
    public View targetNext;
    public int type;

    public GuideEvent(View target, int type) {
        this.target = target;
        this.type = type;
    }

    public GuideEvent(View target, int type, View targetNext) {
        this.target = target;
        this.type = type;
        this.targetNext = targetNext;
    }
}
