/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing.model.entity;

import android.net.Uri;

import java.io.Serializable;

/** A picked image or video: its MediaStore id, its file path and its content Uri. */
public class BaseMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String path;
    private final String uri;

    /** Made by the picker activity. */
    public BaseMedia(String id, String path, Uri uri) {
        this.id = id;
        this.path = path;
        this.uri = uri == null ? null : uri.toString();
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }
}
