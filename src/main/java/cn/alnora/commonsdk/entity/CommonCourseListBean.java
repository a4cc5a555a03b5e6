/*
 * Wraps the list of course covers received under courseResourceCoverVoList.
 */
package cn.alnora.commonsdk.entity;

import java.io.Serializable;
import java.util.List;

public class CommonCourseListBean implements Serializable {
    public List<CommonCourseBean> courseResourceCoverVoList;

}
