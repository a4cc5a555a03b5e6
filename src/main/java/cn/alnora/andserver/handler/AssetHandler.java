/*
 * Serves one fixed asset for any request routed to it. The asset named at construction is opened
 * through the shared AssetReader on every call. A missing or unopenable asset produces the 404
 * body from BaseHandler; otherwise the response is 200 and streams the asset.
 */
package cn.alnora.andserver.handler;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import cn.alnora.andserver.util.AssetReader;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

/**
 * <p>Responds for assets or sub files in assets path.</p>
 */
public class AssetHandler extends BaseHandler {

    private AssetReader assetReader;
    private String filePath;

    /**
     * 构造
     *
     * @param assetReader 读取assets的工具类
     * @param filePath    文件路径
     */
    public AssetHandler(AssetReader assetReader, String filePath) {
        this.assetReader = assetReader;
        this.filePath = filePath;
    }

    /*
    拦截路由并处理
     */
    @Override
    public void handle(HttpRequest request,
                       HttpResponse response,
                       HttpContext context) throws HttpException, IOException {

        // The path comes from construction, not from the request URI, so every route mapped to
        // this handler returns the same asset. open yields null instead of throwing when the asset
        // is absent or is a directory.
        InputStream in = assetReader.open(filePath);
        Log.e("---TAG---ass", "  url  " + request.getRequestLine().getUri().toString() + "  mFilePath  " + filePath);
        //不存在指定文件,返回404
        if (in == null) {
            sendNotFound(response);
        } else {
            // The stream is not closed here because it is handed to the response entity, and the
            // entity length is taken from available().
            response.setStatusCode(HttpStatus.SC_OK);
            //返回assets中的文件流
            response.setEntity(new InputStreamEntity(in, in.available()));
        }
    }

}
