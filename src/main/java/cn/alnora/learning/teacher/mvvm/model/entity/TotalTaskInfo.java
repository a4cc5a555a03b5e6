/*
 * Serializable container of three ClassTaskInfo lists; showList starts as an empty list, while the
 * other two start null.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import cn.alnora.commonsdk.entity.ClassTaskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TotalTaskInfo implements Serializable {

    public List<ClassTaskInfo> validAssigmentList;

    public List<ClassTaskInfo> invalidAssigmentList;

    public List<ClassTaskInfo> showList = new ArrayList<>();
}
