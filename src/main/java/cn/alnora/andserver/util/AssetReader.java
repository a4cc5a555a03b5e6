package cn.alnora.andserver.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看Assets文件夹工具类
 */
public class AssetReader {

    private AssetManager assets;

    /*
    构造
     */
    public AssetReader(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Lists the entries at the given asset <code>path</code>.
     *
     * @param path A path within the assets directory.
     * @return An array of Strings that's formed by a list
     * of subdirectory names and asset file names.
     * Returns <code>null</code> if the path could not
     * be listed for some reason.
     */
    public String[] listEntries(String path) {
        // Stays null when list() throws, so null means the path could not be listed, which is not
        // the same as an empty array.
        String[] entries = null;
        try {
            entries = assets.list(path);
        } catch (Throwable thr) {
            // ignore
        }
        return entries;
    }

    /**
     * Opens a file located at the given asset <code>path</code>.
     *
     * @param path A path within the assets directory.
     * @return An input stream that allows reading from the file.
     * Returns <code>null</code> if the file could not be opened
     * or if the path denotes a directory.
     */
    public InputStream open(String path) {
        // Any Throwable, including a missing file or a directory path, leaves this null; no
        // exception reaches the caller.
        InputStream in = null;
        try {
            in = assets.open(path);
        } catch (Throwable thr) {
            // ignore
        }
        return in;
    }

    /**
     * 判断文件是否存在
     *
     * @param path A path within the assets directory.
     * @return 文件是否存在
     */
    public boolean exists(String path) {
        // An asset counts as existing only if it opens as a file, so a directory gives false here.
        InputStream in = open(path);
        if (in != null) {
            try {
                in.close();
            } catch (Throwable thr) {
                // ignore
            }
        }
        return (in != null);
    }

    /**
     * Returns a list of all file paths that exist under
     * the given <code>path</code>. If <code>path</code>
     * points to a file, then it will be exactly the only
     * one entry in the list.
     *
     * @param path A path within the assets directory.
     * @return A list with all files under <code>path</code>.
     */
    public List<String> listFilesRecursive(String path) {
        List<String> files = new ArrayList<String>(2);
        // A path that opens as a file is returned alone. Any other path is walked as a directory,
        // and one that can be neither opened nor listed gives an empty list.
        if (exists(path)) {
            files.add(path);
        } else {
            String[] entries = listEntries(path);
            if ((entries != null) && (entries.length > 0)) {
                for (String entry : entries) {
                    // An empty root gives bare entry names, for example "css"; a root of "web"
                    // gives "web/css".
                    String pathPrefix = TextUtils.isEmpty(path) ?
                            "" : path + File.separator;
                    String fullPath = pathPrefix + entry;
                    if (exists(fullPath)) {
                        // if a single file, add to list
                        files.add(fullPath);
                    } else {
                        // else process recursively
                        List<String> children = listFilesRecursive(fullPath);
                        // A subdirectory with no openable files adds nothing.
                        if (children.size() > 0) {
                            files.addAll(children);
                        }
                    }
                }
            }
        }
        return files;
    }

}
