/* Stand-in for the Umeng share SDK (served by no registry here): only what the app calls. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** A share is reported once it is handed to the other app, so no activity result belongs to it. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Ignored here; Umeng forwards it to platform callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
