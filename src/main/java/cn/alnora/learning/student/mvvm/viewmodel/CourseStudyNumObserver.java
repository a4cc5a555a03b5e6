/*
 * First stage of a course-page load: on success it gathers every course id, asks bigDataRepo for
 * per-resource numbers, copies each matching studyNum onto its course and passes the same result
 * to CourseResultObserver, which shows it. Its viewModel and mode fields are read by that second
 * observer, so the mode of the original request reaches showList or showError.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.student.entity.GetMyselfLearningCourseResult;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

class CourseStudyNumObserver extends BaseObserver<GetMyselfLearningCourseResult> {
    final StudentMyCourseViewModel viewModel;
    final int mode;


    CourseStudyNumObserver(StudentMyCourseViewModel viewModel, CompositeDisposable d, int mode) {
        super(d);
        this.viewModel = viewModel;
        this.mode = mode;
    }

    @Override
    protected void onSuccess(GetMyselfLearningCourseResult courseResult, int code) {
        // A null or empty list needs no numbers and goes straight to showList as it came.
        if (courseResult.courseList != null && courseResult.courseList.size() > 0) {
            List<String> courseIds = new ArrayList<>();
            for (CommonCourseBean bean : courseResult.courseList) {
                courseIds.add(bean.id);
            }
            viewModel.bigDataRepo.fetchExternalResourceData(false, false, true, false,
                    false, courseIds)
                    .flatMap(numBeanMap -> {
                        if (numBeanMap != null) {
                            for (CommonCourseBean bean : courseResult.courseList) {
                                BigDataRecourseProBean.NumBean numBean = numBeanMap.get(bean.id);
                                // Courses with no entry in the map keep their existing studyNum.
                                if (numBean != null) {
                                    bean.studyNum = numBean.studyNum;
                                }
                            }
                        }
                        return Observable.just(courseResult);
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new CourseResultObserver(this));

        } else {
            viewModel.showList(courseResult.courseList, courseResult.courseList, mode);
        }
    }

    @Override
    protected void onError(String result, int code, int subCode) {
        super.onError(result, code, subCode);
        // Only errors from the course request itself end here; errors from the numbers request
        // reach CourseResultObserver instead.
        viewModel.showError(result, code, mode);
    }
}
