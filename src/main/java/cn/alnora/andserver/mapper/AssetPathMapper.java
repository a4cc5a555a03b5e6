/*
 * Registers asset-backed routes into a shared URL map. The root-level keys all point to one
 * handler for the index file computed by PathMapperBase, and every asset found recursively under
 * the root gets its own handler keyed by its asset path.
 */
package cn.alnora.andserver.mapper;

import android.content.res.AssetManager;
import android.util.Log;

import cn.alnora.andserver.RequestHandler;
import cn.alnora.andserver.handler.AssetHandler;
import cn.alnora.andserver.util.AssetReader;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a PathMapper which reads
 * assets from a directory.
 *
 */
public class AssetPathMapper extends PathMapperBase {

    private AssetReader assetReader;
    private String rootPath;

    /*
    构造
     */
    public AssetPathMapper(AssetManager manager, String rootPath) {
        // super trims the separators itself, so indexFile is built from the trimmed root.
        super(rootPath);
        // A null root becomes empty so that trimSeparators never receives null, and an empty root
        // makes the recursive listing start at the top of the assets.
        rootPath = (rootPath == null) ? "" : rootPath;
        this.rootPath = trimSeparators(rootPath);
        assetReader = new AssetReader(manager);
    }

    /*
    路由注册
     */
    @Override
    public void registerHandlers(Map<String, RequestHandler> urlRegistry) {
        RequestHandler assetHandler = new AssetHandler(assetReader, indexFile);

        //多路由指向同一文件
        urlRegistry.put("", assetHandler);
        urlRegistry.put(rootPath, assetHandler);
        urlRegistry.put(rootPath + File.separator, assetHandler);
        urlRegistry.put(rootPath + File.separator + indexFile, assetHandler);
        //根目录以下文件路由注册
        List<String> files = assetReader.listFilesRecursive(rootPath);
        // Each path from listFilesRecursive already carries the root prefix, so root web yields
        // keys such as web/css/app.css, and the matching handler opens exactly that path.
        for (String path : files) {
            Log.e("---TAG---path", "  path:   " + path);
            AssetHandler handler = new AssetHandler(assetReader, path);
            urlRegistry.put(path, handler);
        }
    }

}
