/*
 * Builds the two homework network calls. Each method gets the Retrofit service from the inherited
 * repositoryManager, packs its arguments into a JSON request body keyed by the RequestParams
 * names, and returns the service's Observable for the caller to subscribe to. The list call needs
 * only paging and status values, while the check-into call also reads the logged-in user from the
 * session.
 */
package cn.alnora.test.student.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.test.student.constant.RequestParams;
import cn.alnora.test.student.data.repository.api.service.AssignmentApiService;
import cn.alnora.test.student.mvvm.model.entity.AssignmentCheckInto;
import cn.alnora.test.student.mvvm.model.entity.AssignmentTestInfo;

import io.reactivex.Observable;

/**
 * Description : 作业测试数据仓库
 */

public class AssignmentTestRepository extends BaseModel {

    public AssignmentTestRepository(Application application) {
        super(application);
    }

    /**
     * 获取作业列表
     * @param pageNo 页码
     * @param pageSize 每页大小
     * @param status 作业状态
     */
    public Observable<AssignmentTestInfo> fetchHomeworkList(long pageNo, int pageSize, int status){
        // pageNo is sent as a long, while the page size and status are sent as ints.
        return repositoryManager.obtainRetrofitService(AssignmentApiService.class)
                .getHomeworkList(JsonRequestBody.builder()
                .put(RequestParams.PAGE_NUMBER, pageNo)
                .put(RequestParams.PAGE_SIZE, pageSize)
                .put(RequestParams.STATUS, status).build());
    }

    /**
     * 获取作业检查入口
     */
    public Observable<AssignmentCheckInto> fetchCheckInto(AssignmentTestInfo.Exercises item){
        // With no user in the session, stuId and schId are sent as empty strings instead of
        // failing; homeworkId and classId come straight from the list item, which must not be
        // null.
        UserInfo userInfo = UserSession.getUserInfo();
        return repositoryManager.obtainRetrofitService(AssignmentApiService.class)
                .postCheckInto(JsonRequestBody.builder()
                .put(RequestParams.HOMEWORK_ID, item.homeworkId)
                .put(RequestParams.CLASS_ID, item.classId)
                .put(RequestParams.STU_ID, userInfo == null ? "" : userInfo.id)
                .put(RequestParams.SCH_ID, userInfo == null ? "" : userInfo.schId).build());
    }

}
