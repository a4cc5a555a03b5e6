package cn.alnora.learning.teacher.mvvm.model.entity.event;

/**
 * 编辑学期事件
 */

public class EditTermEvent {
}
