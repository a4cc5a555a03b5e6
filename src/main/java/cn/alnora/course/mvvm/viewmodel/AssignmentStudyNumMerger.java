/*
 * Zip combiner for the type 2 assignment path. It takes the course structure bean and a map of
 * counts keyed by resource id, copies the study count of the assignment's resource onto that
 * resource, and emits the structure bean unchanged.
 */
package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.course.entity.GetAssignmentInfoResult;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

public final  class AssignmentStudyNumMerger implements BiFunction {
    private final GetAssignmentInfoResult assignmentResult;

    public AssignmentStudyNumMerger(GetAssignmentInfoResult assignmentResult ) {
        this.assignmentResult = assignmentResult;
    }
    @Override
    public final Object apply(Object cBean, Object numBeanMap) throws Exception {
                    GetAssignmentInfoResult result=assignmentResult;
                    CommonCourseBean commonCourseBean=(CommonCourseBean) cBean;
                    HashMap<String, BigDataRecourseProBean.NumBean> map=(HashMap) numBeanMap;
                    // result.resource is non-null here because the caller only zips when it
                    // exists. An absent map or id leaves studyNum as it was.
                    if(map!=null && map.containsKey(result.resource.id)){
                        result.resource.studyNum=map.get(result.resource.id).studyNum;
                    }

        return commonCourseBean;
    }
}
