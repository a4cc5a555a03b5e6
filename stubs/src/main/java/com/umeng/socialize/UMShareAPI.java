/* Stand-in for the Umeng share SDK (served by no registry here): only what the app calls. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** No share client is ever started here, so no activity result belongs to a share. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
