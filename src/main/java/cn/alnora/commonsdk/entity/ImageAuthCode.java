package cn.alnora.commonsdk.entity;

public class ImageAuthCode {
    /**
     * type : UNTERM_IMAGE
     * image : data:image/png;base64,<base64>
     * encodeCaptha : <encoded captcha>
     */

    public String type;
    /**
     * A data URI, as in the sample. Drop everything up to the comma before Base64 decoding.
     */
    public String image;
    public String encodeCaptha;
}
