/*
 * Runs the first stage of a course list load. It receives the course list, fetches study and
 * published counts for those course ids, and writes them into the beans. It then sorts the beans
 * through the view model and hands the bean to CourseListCallback, which shows it. The stored view
 * model and page index are what the next stage uses.
 */
package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.CommonCourseListBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

 class CourseCountCallback extends BaseObserver<CommonCourseListBean> {
     final CourseListViewModel listViewModel;
     final int pageIndex;

     CourseCountCallback(CourseListViewModel listViewModel, int pageIndex) {
         this.listViewModel = listViewModel;
         this.pageIndex = pageIndex;
     }

     @Override
     protected void onSuccess(CommonCourseListBean bean, int code) {
         // An empty or missing list shows empty data at once, and no count request is made.
         if(bean.courseResourceCoverVoList == null || bean.courseResourceCoverVoList.size() <= 0){
           listViewModel.showList(Collections.emptyList(), Collections.emptyList() ,pageIndex);
           return;
       }
         // Course ids are used as the card ids for the count request.
         List<String> cardIds = new ArrayList<>();
         for (CommonCourseBean coursecards : bean.courseResourceCoverVoList){
             cardIds.add(coursecards.id);
         }
         listViewModel.bigDataRepository.fetchExternalResourceData(false, false, true, false, true , cardIds)
                 .flatMap(t -> {
                     if (t != null) {
                         for (CommonCourseBean courseBean : bean.courseResourceCoverVoList) {
                             // Courses with no count entry keep their existing numbers.
                             BigDataRecourseProBean.NumBean commonCourseBean = t.get(courseBean.id);
                             if(commonCourseBean != null){
                                 //设置学习数、发布数
                                 courseBean.studyNum = commonCourseBean.studyNum;
                                 courseBean.publishedNum = commonCourseBean.publishedNum;
                             }
                         }
                         //根据bigdata数据 重新排序
                         listViewModel.sortByStudyNum(bean.courseResourceCoverVoList);
                     }
                     return Observable.just(bean);
                 })
                 .compose(RxSchedulers.applySchedulers())
                 .subscribe(new CourseListCallback(this));

     }

     @Override
     protected void onError(String errorTxt, int errorCode, int errorStatus) {
         super.onError(errorTxt, errorCode, errorStatus);
         // A failed list request goes to the view model's error display with the same page index.
         listViewModel.showError(errorTxt, errorCode, pageIndex);
     }
 }
