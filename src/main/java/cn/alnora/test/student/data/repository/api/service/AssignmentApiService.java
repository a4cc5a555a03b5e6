package cn.alnora.test.student.data.repository.api.service;

import cn.alnora.commonsdk.net.annotation.BaseUrl;
import cn.alnora.test.student.constant.ApiPaths;
import cn.alnora.test.student.mvvm.model.entity.AssignmentCheckInto;
import cn.alnora.test.student.mvvm.model.entity.AssignmentTestInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Description : 考试测试接口
 */
public interface AssignmentApiService {

    /**
     * 获取作业列表
     */
    @POST(ApiPaths.HOMEWORK_LIST_URL)
    @BaseUrl(baseUrl = "https://homework.example/tm")
    Observable<AssignmentTestInfo> getHomeworkList(@Body RequestBody params);

    /**
     * 作业检查入口
     */
    @POST(ApiPaths.CHECK_INTO_URL)
    @BaseUrl(baseUrl = "https://homework.example/tm")
    Observable<AssignmentCheckInto> postCheckInto(@Body RequestBody params);
}
