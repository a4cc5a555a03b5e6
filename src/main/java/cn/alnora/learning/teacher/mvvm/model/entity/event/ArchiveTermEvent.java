package cn.alnora.learning.teacher.mvvm.model.entity.event;

/**
 * 归档学期事件
 */

public class ArchiveTermEvent {
}
