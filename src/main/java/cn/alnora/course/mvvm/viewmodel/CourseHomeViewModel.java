/*
 * Loads the course home page result, then writes the count it carries for each hot course into
 * that course bean. Tag descriptions are fetched alongside only when the cover manager reports
 * them as not loaded yet. They are saved there before the result moves on, and a failure in either
 * request fails the load.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.course.remote.CourseRepository;
import cn.alnora.course.entity.GetHomeCourseResult;

import io.reactivex.Observable;

import java.util.List;

public class CourseHomeViewModel extends BaseLoadViewModel<GetHomeCourseResult, CourseRepository> {

    private TagRepository statRepository;

    public CourseHomeViewModel(Application application) {
        super(application);
        model = new CourseRepository(application);
        statRepository = new TagRepository(application);
    }

    public void loadHome(int pageIndex){

        // Once tag data is loaded, later loads skip the tag request entirely.
        Observable<GetHomeCourseResult> observable = CourseCoverManager.getInstance().isTagDataLoaded() ?
                ((CourseRepository)model).getHomeCourse() :
                Observable.zip(((CourseRepository)model).getHomeCourse(),
                        statRepository.fetchTagDescriptions(CourseCoverManager.getInstance().getTagQueryKeys()),
                        (result, tagMap) -> {
                            CourseCoverManager.getInstance().saveTagDescriptions(tagMap);
                            return result;
                        });
        observable
                .flatMap(t -> {
                    List<CommonCourseBean> commonCourseList = t.hotCourseList;
                    if ( commonCourseList != null && t.externalPackage != null) {
                        for (CommonCourseBean unitBean : commonCourseList) {
                            // externalPackage holds one number per course id. Teachers store it as
                            // publishedNum and students as studyNum, and courses without an entry
                            // are left unchanged.
                            Integer publishedNum = t.externalPackage.get(unitBean.id);
                            if (publishedNum != null)
                                if(UserSession.isTeacher())
                                    unitBean.publishedNum = publishedNum;
                                else
                                    unitBean.studyNum = publishedNum;
                        }
                    }
                    return Observable.just(t);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetHomeCourseResult>() {
                    @Override
                    protected void onSuccess(GetHomeCourseResult result, int code) {
                        showData(result, pageIndex);
                    }

                    @Override
                    protected void onError(String errorTxt, int errorCode, int errorStatus) {
                        super.onError(errorTxt, errorCode, errorStatus);
                        showError(errorTxt, errorCode, pageIndex);
                    }
                });
    }
}
