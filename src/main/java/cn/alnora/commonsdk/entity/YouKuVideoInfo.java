/*
 * Video entry with link type, large thumbnail, id and title.
 */
package cn.alnora.commonsdk.entity;

public class YouKuVideoInfo {
    public String link_type;
    public String video_bigthumbnail;
    public String video_id;
    public String video_title;
}
