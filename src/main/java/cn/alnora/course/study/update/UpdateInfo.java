package cn.alnora.course.study.update;

import java.io.Serializable;

/**
 * Holds the raw header values, each null when its header is absent.
 */
public class UpdateInfo implements Serializable {
    /*
    Relative to update data
     */
    public String appStr;

    /*
    Relative to three js module update data
     */
    public String ucontentJsStr;
    public String uexJsStr;
    public String previewJsStr;
}
