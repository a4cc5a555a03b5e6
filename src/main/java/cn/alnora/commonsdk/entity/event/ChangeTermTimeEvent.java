/*
 * Event holding a start and end time as longs, plus the class course they apply to.
 */
package cn.alnora.commonsdk.entity.event;

public class ChangeTermTimeEvent {
    public long startTime;
    public long endTime;
    public String classCourseId;

    public ChangeTermTimeEvent(long startTime, long endTime, String classCourseId) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.classCourseId = classCourseId;
    }
}
