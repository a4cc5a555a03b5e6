package cn.alnora.course.study.update;

import java.io.Serializable;

/**
 * @description A bundle used to pass data
 */
public class JsResourceBundle implements Serializable {
    /**
     * Any of the three may be null when its header was absent or empty.
     */
    public JsResource ucontentJsResource;
    public JsResource uexJsResource;
    public JsResource previewJsResource;
}
