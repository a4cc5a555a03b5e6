/*
 * Name and URL returned by the enroll endpoint for either kind of enrollment.
 */
package cn.alnora.classactivity.data.model;

import java.io.Serializable;

public class ResourceFile implements Serializable {
    public String name;
    public String url;
}
