/*
 * Serializable pair of a display name and a URL for one activity link.
 */
package cn.alnora.learning.student.entity;

import java.io.Serializable;

/**
* @Description: 我的活动，链接集合
*/
public class ActivityDetailBean implements Serializable {
    public String name;
    public String url;
}
