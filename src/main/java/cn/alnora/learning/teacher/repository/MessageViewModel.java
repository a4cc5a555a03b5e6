/*
 * Builds paged requests for six notice lists and one read-marking call on the TeacherApi service.
 * The six list methods are built the same way: each puts page, pageSize and the shared charNum
 * into a form-encoded body and returns a MsgResult Observable. They differ only in which service
 * method they call. For example, getMessageList(1, 20) sends page=1, pageSize=20, charNum=100 to
 * getStudentAssignmentNoticeList.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.msg.MsgBean;
import cn.alnora.commonsdk.entity.msg.MsgResult;
import cn.alnora.commonsdk.net.FormRequestBody;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

public class MessageViewModel extends BaseModel {

    /**
     * Fixed value of 100 sent as charNum with every list request, so all six lists ask for the
     * same value; changing it here affects all of them.
     */
    private final int charNum = 100;

    public MessageViewModel(Application application) {
        super(application);
    }

    /**
     * Calls getStudentAssignmentNoticeList; page and pageSize are forwarded without range checks.
     */
    public Observable<MsgResult> getMessageList(int page, int pageSize) {
        return repositoryManager.obtainService(TeacherApi.class).getStudentAssignmentNoticeList(
                FormRequestBody.builder()
                        .put("page", page)
                        .put("pageSize", pageSize)
                        .put("charNum", charNum)
                        .build());
    }

    /**
     * Calls getSystemNoticeList with the same three form fields.
     */
    public Observable<MsgResult> getTeacherMessageList(int page, int pageSize) {
        return repositoryManager.obtainService(TeacherApi.class).getSystemNoticeList(
                FormRequestBody.builder()
                        .put("page", page)
                        .put("pageSize", pageSize)
                        .put("charNum", charNum)
                        .build());
    }

    /**
     * Calls getTeacherPublishedNotice with the same three form fields.
     */
    public Observable<MsgResult> getSystemMessageList(int page, int pageSize) {
        return repositoryManager.obtainService(TeacherApi.class).getTeacherPublishedNotice(
                FormRequestBody.builder()
                        .put("page", page)
                        .put("pageSize", pageSize)
                        .put("charNum", charNum)
                        .build());
    }

    /**
     * Calls getSchoolNoticeList with the same three form fields.
     */
    public Observable<MsgResult> getNoticeList(int page, int pageSize) {
        return repositoryManager.obtainService(TeacherApi.class).getSchoolNoticeList(
                FormRequestBody.builder()
                        .put("page", page)
                        .put("pageSize", pageSize)
                        .put("charNum", charNum)
                        .build());
    }

    /**
     * Calls getStudentClassNotice with the same three form fields.
     */
    public Observable<MsgResult> getTaskMessageList(int page, int pageSize) {
        return repositoryManager.obtainService(TeacherApi.class).getStudentClassNotice(
                FormRequestBody.builder()
                        .put("page", page)
                        .put("pageSize", pageSize)
                        .put("charNum", charNum)
                        .build());
    }

    /**
     * Calls getAssignmentNoticeList with the same three form fields.
     */
    public Observable<MsgResult> getHomeworkMessageList(int page, int pageSize) {
        return repositoryManager.obtainService(TeacherApi.class).getAssignmentNoticeList(
                FormRequestBody.builder()
                        .put("page", page)
                        .put("pageSize", pageSize)
                        .put("charNum", charNum)
                        .build());
    }

    /**
     * Sends id and isRead as a form body to getNoticeDetailById. It returns a single MsgBean
     * rather than a paged MsgResult.
     */
    public Observable<MsgBean> markMessageRead(int id, boolean isRead) {
        return repositoryManager.obtainService(TeacherApi.class).getNoticeDetailById(
                FormRequestBody.builder()
                        .put("id", id)
                        .put("isRead", isRead)
                        .build());
    }
}
