/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

/** Starts a picker activity with a config and reads back what it picked. */
public class Boxing {
    /** The intent extra carrying the BoxingConfig to the picker activity. */
    public static final String EXTRA_CONFIG = "com.bilibili.boxing.Boxing.config";
    /** The result extra carrying the picked media (an ArrayList of BaseMedia). */
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /** Targets the given picker activity. */
    public Boxing withIntent(Context context, Class<?> activityClass) {
        intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_CONFIG, config);
        return this;
    }

    /** Starts the picker; the activity's onActivityResult gets requestCode. */
    public void start(Activity activity, int requestCode) {
        if (intent == null) {
            throw new IllegalStateException("call withIntent before start");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** The media picked, or null when the result carries none. */
    @SuppressWarnings("unchecked")
    public static List<BaseMedia> getResult(Intent data) {
        if (data == null) {
            return null;
        }
        Object result = data.getSerializableExtra(EXTRA_RESULT);
        return result instanceof ArrayList ? (ArrayList<BaseMedia>) result : null;
    }
}
