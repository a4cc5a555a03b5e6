/* Stand-in for the 7moor customer-service SDK (served by no registry here): only what the app calls. */
package com.m7.imkfsdk;

import androidx.appcompat.app.AppCompatActivity;

/** Starts the customer-service chat. No chat service exists here, so nothing is shown. */
public class KfStartHelper {
    public KfStartHelper(AppCompatActivity activity) {
    }

    /**
     * Empty, so no chat opens, unlike the SDK's helper.
     */
    public void initSdkChat(String accessId, String userName, String userId) {
    }
}
