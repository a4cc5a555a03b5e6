/*
 * Serves one file from disk for a route. The path fixed at construction is checked on each
 * request: a missing path gets the 404 from BaseHandler, and an existing one is sent as a file
 * entity whose content type RequestParams.getMimeType derives from the file name.
 */
package cn.alnora.andserver.handler;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import cn.alnora.andserver.util.RequestParams;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Responds for file on disk.
 *
 * @see cn.alnora.andserver.RequestHandler
 */
public class FileHandler extends BaseHandler {

    /*
    文件/文件夹路径
     */
    private String filePath;


    public FileHandler(String filePath) {
        this.filePath = filePath;
    }

    /*
    拦截路由并处理
     */
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {

        // The request URI is only logged; the file served depends solely on filePath, so each file
        // needs its own handler instance.
        File file = new File(filePath);
        Log.e("---TAG---str", "  url  " + request.getRequestLine().getUri().toString() + "  mFilePath  " + filePath);
        //不存在指定文件,返回404
        if (!file.exists()) {
            sendNotFound(response);
        } else {
            response.setStatusCode(HttpStatus.SC_OK);
            //返回磁盘上的文件
            response.setEntity(new FileEntity(file, RequestParams.getMimeType(file.getName())));
        }
    }

}
