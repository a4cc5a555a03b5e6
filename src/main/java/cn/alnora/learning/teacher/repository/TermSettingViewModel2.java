/*
 * Reads term information for a school and writes term dates in two ways. updateTermSetting edits
 * an existing term found by its id. updateClassTermSetting goes through addClassTerm keyed by
 * class id. Both write methods map termStartDate and termEndDate onto startTime and endTime and
 * send the values unconverted.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;

import io.reactivex.Observable;

public class TermSettingViewModel2 extends BaseModel {
    public TermSettingViewModel2(Application application) {
        super(application);
    }

    /**
     * Fetches current term info for a school through getCreateTermNo.
     */
    public Observable<CurrentTermInfo> getCurrentTermInfo(String schoolId) {
        return repositoryManager.obtainService(TeacherApi.class).getCreateTermNo(schoolId);
    }

    /**
     * Calls updateClassTerm with a JSON body keyed by the term id. For example, id "t1", year 2,
     * termNo 1 sends id, startTime, endTime, termNo=1 and year=2.
     */
    public Observable<String> updateTermSetting(String id, long termStartDate, long termEndDate,
                                               int year, int termNo) {
        return repositoryManager.obtainService(TeacherApi.class).updateClassTerm(
                JsonRequestBody.builder()
                        .put("id", id)
                        .put("startTime", termStartDate)
                        .put("endTime", termEndDate)
                        .put("termNo", termNo)
                        .put("year", year)
                        .build());
    }

    /**
     * Builds the same date, year and termNo fields as updateTermSetting but keys them by classId
     * and calls addClassTerm instead.
     */
    public Observable<String> updateClassTermSetting(String classId, long termStartDate,
                                                     long termEndDate, int year, int termNo) {
        return repositoryManager.obtainService(TeacherApi.class).addClassTerm(
                JsonRequestBody.builder()
                        .put("classId", classId)
                        .put("startTime", termStartDate)
                        .put("endTime", termEndDate)
                        .put("termNo", termNo)
                        .put("year", year)
                        .build());
    }
}
