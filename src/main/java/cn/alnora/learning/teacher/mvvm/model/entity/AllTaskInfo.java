/*
 * Serializable container of three AllTaskBean lists; showList starts as an empty list, while the
 * other two start null.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllTaskInfo implements Serializable {

    public List<AllTaskBean> validAssigmentList;

    public List<AllTaskBean> invalidAssigmentList;

    public List<AllTaskBean> showList = new ArrayList<>();

}
