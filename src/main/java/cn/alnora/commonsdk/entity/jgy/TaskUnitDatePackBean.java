/*
 * Serializable wrapper, so a whole list of unit periods travels as one extra.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.io.Serializable;
import java.util.List;

/**
 * 各单元的学习时间段，在设置页之间传递。
 */
public class TaskUnitDatePackBean implements Serializable {
    public List<TaskUnitDateBean> list;
}
