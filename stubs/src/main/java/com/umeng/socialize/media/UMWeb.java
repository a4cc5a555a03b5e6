/* Stand-in for the Umeng share SDK (served by no registry here): only what the app calls. */
package com.umeng.socialize.media;

import android.content.Intent;

/** A web link to share: its title and description, then the link, as text. */
public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        // The thumb is never shared here, unlike Umeng, which sends it with the link.
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Puts the link into the share intent. */
    public void putInto(Intent send) {
        send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, (description == null ? "" : description + "\n") + url);
    }
}
