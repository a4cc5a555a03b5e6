/*
 * Upload credentials and target details: token, bucket, domain, zone, file keys, type, path and
 * size.
 */
package cn.alnora.commonsdk.entity;

public class UpToken {
    public String upToken;
    public String bucketName;
    public String domain;
    public String zone;
    public String fileKey;
    public String transFileKey;
    public String fileType;
    public String filePath;
    public long size;

    /**
     * Quotes every string field, so a null one prints as 'null', e.g. UpToken{upToken='a',
     * bucketName='null', ..., size=0}.
     */
    @Override
    public String toString() {
        return "UpToken{" +
                "upToken='" + upToken + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", domain='" + domain + '\'' +
                ", zone='" + zone + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", transFileKey='" + transFileKey + '\'' +
                ", fileType='" + fileType + '\'' +
                ", filePath='" + filePath + '\'' +
                ", size=" + size +
                '}';
    }
}
