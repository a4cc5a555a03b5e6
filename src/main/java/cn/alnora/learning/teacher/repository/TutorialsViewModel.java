/*
 * Fetches tutorial study performance at two levels, units and tasks inside a unit, each either
 * across a term or for one class. The four methods form two pairs: the class-specific pair adds
 * classId and calls student study-record endpoints, while the other pair calls class situation
 * endpoints.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.TutorialsUnitPerformance;

import io.reactivex.Observable;

public class TutorialsViewModel extends BaseModel {

    public TutorialsViewModel(Application application) {
        super(application);
    }

    /**
     * Returns term-wide per-unit performance.
     */
    public Observable<TutorialsPerformance> getTutorialsPerformance(String termId) {
        return repositoryManager.obtainService(TeacherApi.class).getClassUnitSituationList(termId);
    }

    /**
     * Narrows to one unit's tasks; unitNumber is a String forwarded as given.
     */
    public Observable<TutorialsUnitPerformance> getTutorialsUnitPerformance(String termId, String unitNumber) {
        return repositoryManager.obtainService(TeacherApi.class).getClassUnitTaskSituationList(termId, unitNumber);
    }

    /**
     * Same result type as getTutorialsPerformance, limited to one class.
     */
    public Observable<TutorialsPerformance> getTutorialsPerformanceByClass(String termId, String classId) {
        return repositoryManager.obtainService(TeacherApi.class).getStudentUnitStudyRecord(termId, classId);
    }

    /**
     * Combines class and unit filters; all three ids go straight to getStudentUnitTaskStudyRecord.
     */
    public Observable<TutorialsUnitPerformance> getTutorialsUnitPerformanceByClass(String termId,
                                                                                   String classId, String unitNumber) {
        return repositoryManager.obtainService(TeacherApi.class).getStudentUnitTaskStudyRecord(termId, classId, unitNumber);
    }

}
