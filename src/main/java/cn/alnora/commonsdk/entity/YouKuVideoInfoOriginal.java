/*
 * Video record with id, title, link type and large thumbnail.
 */
package cn.alnora.commonsdk.entity;

public class YouKuVideoInfoOriginal {
    public String id;
    public String title;
    public String link_type;
    public String bigThumbnail;
}
