/*
 * Lists courses for a category and subcategory. The list request is handed to CourseCountCallback,
 * which adds counts, sorts through sortByStudyNum and shows the result through CourseListCallback.
 * The repository fields are read directly by those callbacks.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.course.remote.CourseRepository;

import java.util.Collections;
import java.util.List;

public class CourseListViewModel extends BaseListLoadViewModel<List<CommonCourseBean>, CourseRepository> {


    BigDataRepository bigDataRepository;

    public CourseListViewModel(@NonNull Application application) {
        super(application);
        model = new CourseRepository(application);
        bigDataRepository = new BigDataRepository(application);
    }

    /**
     * Subscribes a new CourseCountCallback carrying this page index, which later stages use to
     * report results or errors.
     */
    public void loadCourseList(int categoryid, int subCategoryid, int[][] ids, int pageIndex){
        ((CourseRepository)model).getCourseResourceList(categoryid, subCategoryid, ids)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new CourseCountCallback(this, pageIndex));
    }

    /**
     * Sorts in place, largest count first: studyNum for students and publishedNum for teachers.
     * Ties fall back to pushlishTime, newest first. For example, counts 5 and 9 put 9 first, and
     * two fives order by the larger time. Lists with fewer than 2 items are left as they are.
     */
    public void sortByStudyNum(List<CommonCourseBean> commonCourseBeanList){
        if(commonCourseBeanList != null && commonCourseBeanList.size() >= 2)
            Collections.sort(commonCourseBeanList, (t1, t2) -> {
                int t1Num = t1.studyNum;
                int t2Num = t2.studyNum;
                if(UserSession.isTeacher()){
                    t1Num = t1.publishedNum;
                    t2Num = t2.publishedNum;
                }
                if (t2Num > t1Num )
                    return 1;
                else if (t2Num == t1Num ) {
                    if (t2.pushlishTime == t1.pushlishTime)
                        return 0;
                    return (t2.pushlishTime > t1.pushlishTime)? 1 : -1;
                }
                return -1;
            });

    }
}
