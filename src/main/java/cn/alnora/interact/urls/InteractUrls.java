/*
 * Holds the relative path for the home-data GET request.
 */
package cn.alnora.interact.urls;

public class InteractUrls {
    public static final String INDEX_INFO_PATH = "/apiv2/app/student/activity/getIndexInfo";
}
