/*
 * Event carrying a like flag for a user and, optionally, the resource it concerns; no constructor
 * sets position, so it stays 0 until assigned.
 */
package cn.alnora.commonsdk.entity.event;

public class LikeGradeEvent {

    public boolean like;
    public String userId;
    public int position;

    public String resourceId;
    public String resourceType;

    public LikeGradeEvent() {
    }

    public LikeGradeEvent(String userId, boolean like) {
        this.userId = userId;
        this.like = like;
    }
    public LikeGradeEvent(String userId, boolean like, String resourceId,String resourceType) {
        this.userId = userId;
        this.like = like;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
    }
}
