/*
 * Loads one course's description. Teachers get it from the resource detail call and students from
 * the unit structure call. That result is zipped with study and published counts for the course id
 * alone. The structure JSON is then parsed into units, and when no period count is set, it is
 * derived from the node totals before the course is shown.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.course.remote.CourseRepository;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class CourseHomeDescViewModel extends BaseLoadViewModel<CommonCourseBean, CourseRepository> {

    BigDataRepository bigDataRepository;

    public CourseHomeDescViewModel(Application application) {
        super(application);
        model = new CourseRepository(application);
        bigDataRepository = new BigDataRepository(application);
    }

    public void loadDescription(String courseId, int pageIndex){
        List<String> cardIds = new ArrayList<>();
        // Counts are requested for a single-element list holding the course id.
        cardIds.add(courseId);

        Observable<CommonCourseBean> ob1 = null;
        if (UserSession.isTeacher())
            ob1 = ((CourseRepository)model).getCourseResourceDetail(courseId);
        else
            ob1 = ((CourseRepository)model).getCourseUnitStructure(courseId);

        Observable.zip(ob1, bigDataRepository.fetchExternalResourceData(false, false, true, false, true , cardIds),
                (course, numMap) -> {
                    //合并学习数、发布数
                    if (numMap != null && numMap.containsKey(courseId)) {
                        course.studyNum = numMap.get(courseId).studyNum;
                        course.publishedNum = numMap.get(courseId).publishedNum;
                    }
                    return course;
                })
                .flatMap(t -> {
                    // An empty structure leaves bookUnitList and classPeriod as they were.
                    if (!TextUtils.isEmpty(t.structureJson)) {
                        t.bookUnitList = BookUnitBuilder.parseUnits(t.structureJson);
                        //计算总课时
                        if (t.bookUnitList != null && t.classPeriod == 0)
                            for (BookUnit unit : t.bookUnitList){
                                if(unit.nodes != null)
                                    t.classPeriod +=  unit.nodes.size();
                            }
                    }
                    return Observable.just(t);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<CommonCourseBean>() {
                    @Override
                    protected void onSuccess(CommonCourseBean o, int code) {
                        showData(o, pageIndex);
                    }

                    @Override
                    protected void onError(String errorTxt, int errorCode, int errorStatus) {
                        super.onError(errorTxt, errorCode, errorStatus);
                        showError(errorTxt, errorCode, pageIndex);
                    }
                });
    }
}
