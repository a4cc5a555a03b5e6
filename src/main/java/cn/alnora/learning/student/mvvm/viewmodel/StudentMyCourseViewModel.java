/*
 * Loads pages of the student's self-study courses; the package-visible bigDataRepo is read by
 * CourseStudyNumObserver, which adds study counts to each page before it is shown.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.student.data.StudentRepository;

import java.util.List;

public class StudentMyCourseViewModel extends BaseListLoadViewModel<List<CommonCourseBean>, StudentRepository> {
    BigDataRepository bigDataRepo;

    public StudentMyCourseViewModel(@NonNull Application application) {
        super(application);
        model = new StudentRepository(application);
        bigDataRepo = new BigDataRepository(application);
    }

    /**
     * page and pageSize go to the repository unchanged; mode travels with the observer to showList
     * or showError.
     */
    public void loadCourses(int page, int pageSize, int mode){
        ((StudentRepository) model).fetchSelfLearningCourses(page,pageSize).compose(RxSchedulers.applySchedulers())
                .subscribe(new CourseStudyNumObserver(this, disposables, mode));
    }
}
