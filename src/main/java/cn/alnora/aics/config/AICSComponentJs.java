/*
 * Keeps the Activity given to its constructor in a private field and exposes nothing else.
 */
package cn.alnora.aics.config;

import android.app.Activity;

public class AICSComponentJs {

    private Activity context;

    public AICSComponentJs(Activity context) {
        this.context = context;
    }

}
