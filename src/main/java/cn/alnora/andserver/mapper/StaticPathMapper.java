/*
 * Validates and normalizes a disk root path, but its registerHandlers leaves the URL map
 * untouched; the base class still computes the index path.
 */
package cn.alnora.andserver.mapper;

import android.text.TextUtils;

import cn.alnora.andserver.RequestHandler;
import cn.alnora.andserver.util.FileScanner;

import java.util.Map;

/**
 * PathMapper for a directory on disk; registers no handlers.
 *
 */
public class StaticPathMapper extends PathMapperBase {
    //根目录
    private String rootPath;
    private FileScanner scanner;

    public StaticPathMapper(String rootPath) {
        super(rootPath);
        // An empty or null root is rejected with NullPointerException, and this happens after the
        // base constructor has already run.
        if (TextUtils.isEmpty(rootPath)) {
            throw new NullPointerException("The RootPath can not be null.");
        }
        this.rootPath = trimSeparators(rootPath);
        scanner = new FileScanner();
    }

    /*
    路由注册
     */
    @Override
    public void registerHandlers(Map<String, RequestHandler> urlRegistry) {
    }

}
