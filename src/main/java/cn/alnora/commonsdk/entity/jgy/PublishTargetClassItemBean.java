/*
 * Serializable class-course record with its time range, plus the isSelected pick flag and
 * customOrder. It can be passed between screens in Intent extras.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.io.Serializable;

/**
 * 可发布任务的一个班级。customOrder 只在本地排序用：-1 当前班级，0 进行中，1 其他。
 */
public class PublishTargetClassItemBean implements Serializable {
    public String id;
    public String classId;
    public String className;
    public long startTime;
    public long endTime;
    public int customOrder;
    public boolean isSelected;
}
