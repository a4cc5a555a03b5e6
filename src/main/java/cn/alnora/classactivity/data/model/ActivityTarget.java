/*
 * Plain holder pairing a target's name and URL with an integer type code.
 */
package cn.alnora.classactivity.data.model;

public class ActivityTarget {
    public String targetName;
    public String targetUrl;
    public int targetType;
}
