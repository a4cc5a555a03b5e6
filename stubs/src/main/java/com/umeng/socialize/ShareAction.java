/* Stand-in for the Umeng share SDK (served by no registry here): only what the app calls. */
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * One share. open() shows the share board with the display list: a platform picked shares to it,
 * the board closed without a choice reports onCancel. share() hands the media to the platform's
 * app in a send intent, as a phone's share does, and reports onResult; onError when the phone
 * has no such app or the media could not be handed on.
 */
public class ShareAction {
    private final Activity activity;
    private final Intent send = new Intent(Intent.ACTION_SEND);
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        web.putInto(send);
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        image.putInto(send);
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms == null ? new SHARE_MEDIA[0] : platforms;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        // The app may ask from its web page's bridge thread: the board shows on the UI thread.
        activity.runOnUiThread(this::showBoard);
    }

    private void showBoard() {
        Dialog board = new Dialog(activity);
        LinearLayout row = new LinearLayout(activity);
        for (SHARE_MEDIA media : displayList) {
            TextView item = new TextView(activity);
            item.setText(media.showWord);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 48, 0, 48);
            item.setOnClickListener(v -> {
                board.dismiss();
                setPlatform(media).share();
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        board.requestWindowFeature(Window.FEATURE_NO_TITLE);
        board.setContentView(row);
        board.getWindow().setGravity(Gravity.BOTTOM);
        board.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        board.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel(null);
            }
        });
        board.show();
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Throwable failure = send.getType() == null ? new IllegalStateException("no media to share") : null;
        if (failure == null) {
            try {
                activity.startActivity(new Intent(send).setPackage(platform.packageName));
            } catch (ActivityNotFoundException e) {
                failure = e;
            }
        }
        if (listener != null && failure == null) {
            listener.onResult(platform);
        } else if (listener != null) {
            listener.onError(platform, failure);
        }
    }
}
