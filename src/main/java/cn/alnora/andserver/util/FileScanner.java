/*
 * Collects every regular file under a disk path by depth-first recursion and returns them as one
 * flat list of paths; it keeps no state between calls.
 */
package cn.alnora.andserver.util;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取sdcard文件夹工具类
 */
public class FileScanner {

    /*
    扫描文件（若文件，当成一个文件，若文件夹则开始递归扫描）
     */
    public List<String> scanFiles(String inPath) {
        List<String> files = new ArrayList<String>(2);
        File testFile = new File(inPath);
        Log.e("---TAG---scan--stor", "  inPath  " + inPath);
        // A plain file is returned as the only entry, in the form it was passed in rather than as
        // an absolute path.
        if (testFile.isFile()) {
            files.add(inPath);
        } else {
            // listFiles gives null for a missing path or a non-directory, so such input yields an
            // empty list. Files found below the root are added as absolute paths.
            File[] argFiles = testFile.listFiles();
            if ((argFiles != null) && (argFiles.length > 0)) {
                for (File argFile : argFiles) {
                    if (argFile.isFile()) {
                        Log.e("---TAG--scan--child", argFile.getAbsolutePath());
                        files.add(argFile.getAbsolutePath());
                    } else {
                        Log.e("---TAG--scan--dir", argFile.getAbsolutePath());
                        //递归文件操作
                        List<String> children = scanFiles(argFile.getAbsolutePath());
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
