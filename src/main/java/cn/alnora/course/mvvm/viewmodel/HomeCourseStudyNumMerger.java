package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.course.entity.GetHomeCourseResult;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

/**
 * Holds no state, so one shared instance serves every zip. Copies the numbers of the map onto the
 * hot courses (published count for teachers, study count otherwise), then emits the result.
 */
public final  class HomeCourseStudyNumMerger implements BiFunction {

    public final static HomeCourseStudyNumMerger INSTANCE=new HomeCourseStudyNumMerger();

    private HomeCourseStudyNumMerger() {
    }

    @Override
    public final Object apply(Object hBean, Object numBeanMap) throws Exception {
        GetHomeCourseResult homeCourseResult=(GetHomeCourseResult) hBean;
        HashMap<String, BigDataRecourseProBean.NumBean> map = (HashMap) numBeanMap;
        if (map != null && homeCourseResult.hotCourseList != null) {
            for (CommonCourseBean bean : homeCourseResult.hotCourseList) {
                BigDataRecourseProBean.NumBean num = map.get(bean.id);
                if (num != null) {
                    if (UserSession.isTeacher())
                        bean.publishedNum = num.publishedNum;
                    else
                        bean.studyNum = num.studyNum;
                }
            }
        }
        return homeCourseResult;
    }
}
