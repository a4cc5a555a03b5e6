/*
 * IntentService whose handler does nothing, so each intent sent to it is queued, received on the
 * worker thread and then discarded.
 */
package cn.alnora.course.study.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

public class DelayedInitIntentService extends IntentService {

    public static final String TAG = DelayedInitIntentService.class.getSimpleName();

    public DelayedInitIntentService() {
        super("DelayedInitIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }


}
