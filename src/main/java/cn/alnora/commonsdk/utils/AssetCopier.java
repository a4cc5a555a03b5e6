/*
 * Walks an asset path recursively with AssetManager.list, creates the matching directories under
 * getFilesDir() and streams each leaf asset into a file. The first IOException aborts the whole
 * walk and copyAssetDir returns false; files copied before it stay in place.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies folders packaged in the APK's assets into the app's files directory, replacing files of
 * the same name.
 */
public class AssetCopier {
    private final Context context;

    public AssetCopier(Context context) {
        this.context = context;
    }

    /**
     * Copies the asset folder (with everything under it) to the folder of that path under the files
     * directory; false when an asset cannot be read or written.
     */
    public boolean copyAssetDir(String assetDir, String targetDir) {
        try {
            copy(context.getAssets(), assetDir, new File(context.getFilesDir(), targetDir));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void copy(AssetManager assets, String path, File target) throws IOException {
        // Assets have no directory test, so a path that lists no children is treated as a file; a
        // missing assetDir therefore fails in copyFile and the copy returns false.
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            copyFile(assets, path, target);
            return;
        }
        // An existing directory is reused; if mkdirs fails, for instance because a plain file has
        // that name, the walk stops with an IOException.
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        for (String child : children) {
            // Asset paths always use "/": a folder "web" with child "index.html" opens
            // "web/index.html" and writes index.html inside the target folder.
            copy(assets, path + "/" + child, new File(target, child));
        }
    }

    private void copyFile(AssetManager assets, String path, File target) throws IOException {
        // Makes the parent directory exist for a copy of a single top-level file; the result is
        // ignored, and a failure surfaces as an exception from FileOutputStream.
        target.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so a file of the same name is replaced
        // entirely.
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, and it never returns 0 here because the
            // buffer is never empty.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
