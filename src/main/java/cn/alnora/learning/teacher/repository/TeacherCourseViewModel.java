/*
 * Gathers the requests behind a teacher's course screens: home statistics, class codes, score
 * lists, study-mode and score-cycle settings, publishing and archiving. Most methods pass a fixed
 * endpoint URL as the first argument of a TeacherApi method, so the address is set here while the
 * service method only describes the call shape. Write methods build JSON bodies with
 * JsonRequestBody; reads pass their single id as a parameter. No results are cached or
 * transformed, and each call obtains the service afresh from repositoryManager.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.jgy.ClassCodeBean;
import cn.alnora.commonsdk.entity.jgy.StudyModeSettingBean;
import cn.alnora.commonsdk.entity.jgy.StudyModeSettingRequestBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHistoryClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeInfoBean;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermSettingBean;
import cn.alnora.learning.teacher.mvvm.model.entity.TeacherInfoDetail;

import io.reactivex.Observable;

import java.util.List;

public class TeacherCourseViewModel extends BaseModel {

    public TeacherCourseViewModel(Application application) {
        super(application);
    }

    /**
     * Posts a one-key JSON body through the generic postForString call and returns the raw String
     * response.
     */
    public Observable<String> archiveClassCourse(String classCourseId) {
        return repositoryManager.obtainService(TeacherApi.class).postForString(
                "https://school.example/tm/classCourse/archiveClassCourse",
                JsonRequestBody.builder()
                        .put("classCourseId", classCourseId)
                        .build());
    }

    /**
     * Uses the service's own endpoint with no arguments.
     */
    public Observable<TeacherInfoDetail> getTeacherInfo() {
        return repositoryManager.obtainService(TeacherApi.class).getTeacherInfo();
    }

    /**
     * Fetches per-notice-type unread markers; takes no arguments.
     */
    public Observable<MsgRedDotBean> getRedDotMessage() {
        return repositoryManager.obtainService(TeacherApi.class).getNoticeTypeRedPoint();
    }

    /**
     * Shares its TeacherHomeInfoBean return type with getAllSimpleClassCourse, but reads a
     * different URL through a different service method.
     */
    public Observable<TeacherHomeInfoBean> getHomeStatistics() {
        return repositoryManager.obtainService(TeacherApi.class).getTeacherHomeInfo(
                "https://school.example/tm/classCourse/index/dataStatistics");
    }

    /**
     * Loads the simple class-course overview into the same bean type as the home statistics.
     */
    public Observable<TeacherHomeInfoBean> getAllSimpleClassCourse(){
        return repositoryManager.obtainService(TeacherApi.class).getTeacherHomeOverview(
                "https://school.example/tm/classCourse/getAllSimpleClassCourse");
    }

    /**
     * Returns class code data, read from the QR-code URL, for the given class id.
     */
    public Observable<ClassCodeBean> getClassQrCode(String classId) {
        return repositoryManager.obtainService(TeacherApi.class).getClassCode(
                "https://school.example/tm/common/getClassQRCode", classId);
    }

    /**
     * Returns the same item type as ClassPerformanceViewModel, but fetches it from a fixed URL
     * given here.
     */
    public Observable<List<ClassPerformanceItemBean>> getClassStudentScoreList(String classCourseId) {
        return repositoryManager.obtainService(TeacherApi.class).getClassPerformanceList(
                "https://school.example/tm/score/getClassStudentOnlyScoreList", classCourseId);
    }

    /**
     * Fetches the score template detail of one class course.
     */
    public Observable<ClassTermSettingBean> getScoreTemplateDetail(String classCourseId) {
        return repositoryManager.obtainService(TeacherApi.class).getClassTermSetting(
                "https://school.example/tm/score/getTemplateDetail", classCourseId);
    }

    /**
     * Returns the study-mode detail as an unparsed String.
     */
    public Observable<String> getStudyModeDetail(String classCourseId) {
        return repositoryManager.obtainService(TeacherApi.class).getCourseStructure(
                "https://school.example/tm/course/getStudyModeDetail", classCourseId);
    }

    /**
     * Takes no arguments and returns the list of history class items.
     */
    public Observable<List<TeacherHistoryClassItemBean>> getUnableTermList() {
        return repositoryManager.obtainService(TeacherApi.class).getHistoryClasses(
                "https://school.example/tm/classCourse/getUnableTermList");
    }

    /**
     * Puts both lists, resourceId and courseName into one JSON body and posts it to the publish
     * URL through the deploy call.
     */
    public Observable<String> publishCourse(List<String> cardGroupStructure,
                                            String resourceId, String courseName, List<String> classIdList) {
        return repositoryManager.obtainService(TeacherApi.class).deploy(
                "https://school.example/tm/course/publishCourse",
                JsonRequestBody.builder()
                        .put("cardGroupStructure", cardGroupStructure)
                        .put("resourceId", resourceId)
                        .put("courseName", courseName)
                        .put("classIdList", classIdList)
                        .build());
    }
    
    /**
     * Converts the bean into a StudyModeSettingRequestBean, serialises it to a JSON string with
     * JsonUtils and nests that string under strategyJson. The body therefore carries JSON text
     * inside JSON. courseId comes from settingBean.classCourseId, and a null bean throws before
     * sending.
     */
    public Observable<String> updateStudyModeSetting(StudyModeSettingBean settingBean) {
        return repositoryManager.obtainService(TeacherApi.class).saveCoursePlanTemplate(
                "https://school.example/tm/course/studyModeSetting",
                JsonRequestBody.builder()
                        .put("courseId", settingBean.classCourseId)
                        .put("strategyJson", JsonUtils.toJson(new StudyModeSettingRequestBean(settingBean)))
                        .build());
    }
    
    /**
     * Sends the class course id with both cycle bounds as the longs passed in; no conversion
     * happens here.
     */
    public Observable<String> updateScoreCycle(String classCourseId, long cycleStart, long cycleEnd) {
        return repositoryManager.obtainService(TeacherApi.class).editInsertActivity(
                "https://school.example/tm/score/updateScoreCycle",
                JsonRequestBody.builder()
                        .put("classCourseId", classCourseId)
                        .put("cycleStart", cycleStart)
                        .put("cycleEnd", cycleEnd)
                        .build());
    }
}
