package cn.alnora.learning.teacher.mvvm.model.entity.event;

/**
 * 新建学期事件
 */

public class CreateTermEvent {
}
