package cn.alnora.course.study.update;

import java.io.Serializable;

/**
 * @description C端网络资源实体类
 */
public class JsResource implements Serializable {
    /**
     * Parameters provided by the server.
     */
    public long version;
    /**
     * These fields are filled from one response header by parseJsResource, and isForce 1 means
     * forced.
     */
    public int isForce;
    public long fileSize;
    public String md5;
    public String downloadUrl1;
    public String downloadUrl2;
    public String updateDesc;

    /**
     * Parameters about type and local file path
     */
    public int type;
    /**
     * type and unZipPath are not parsed from the header. unZipPath must be set before download,
     * because it is the unzip target.
     */
    public String unZipPath;
}
