/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

/**
 * Holds the media loader the app registers at start-up. The stand-in picker lists media by name
 * and shows no thumbnails, so nothing reads it yet.
 */
public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private IBoxingMediaLoader loader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        this.loader = loader;
    }
}
