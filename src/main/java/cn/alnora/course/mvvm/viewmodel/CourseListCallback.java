/*
 * Runs the final stage of the course list load: it shows the sorted list and reports errors, using
 * the view model and page index held by the count callback.
 */
package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.CommonCourseListBean;
import cn.alnora.commonsdk.net.BaseObserver;

 class CourseListCallback extends BaseObserver<CommonCourseListBean> {
     final CourseCountCallback countCallback;

     CourseListCallback(CourseCountCallback countCallback) {
         this.countCallback = countCallback;
     }

     @Override
     protected void onSuccess(CommonCourseListBean ob, int code) {
         // The same list is passed as both arguments of showList.
         countCallback.listViewModel.showList(ob.courseResourceCoverVoList, ob.courseResourceCoverVoList ,countCallback.pageIndex);
     }

     @Override
     protected void onError(String errorTxt, int errorCode, int errorStatus) {
         super.onError(errorTxt, errorCode, errorStatus);
         countCallback.listViewModel.showError(errorTxt, errorCode, countCallback.pageIndex);
     }
 }
