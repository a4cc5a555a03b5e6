/*
 * Sends resource id lists or course coordinates to three data paths, held as constants, through
 * one CommonApiService, each body built with JsonRequestBody. fetchExternalResourceData gets a
 * per-id map of NumBean counters. fetchTagMap and fetchMenuSummary share the uploadBigData call
 * and its result type, so the caller must read the field that matches the path it asked. Nothing
 * is cached; every call builds a new request that runs when the Observable is subscribed.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * Study statistics of resources (study, publish and duration numbers, tags) and a learner's
 * progress through a course.
 */
public class BigDataRepository extends BaseModel {
    private static final String EXTERNAL_DATA_PATH = "/apiv2/app/common/data/getExternalDataByResourceList";
    private static final String TAG_MAP_PATH = "/apiv2/app/common/data/getTagMapByResourceList";
    private static final String MENU_PROGRESS_PATH = "/apiv2/app/common/data/getMenuProgress";

    public BigDataRepository(Application application) {
        super(application);
    }

    /**
     * Looked up on every call rather than stored, so each request uses whatever service the
     * repository manager hands out at that moment.
     */
    private CommonApiService api() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class);
    }

    /**
     * Numbers per resource id. The first three flags say what the ids are (cards, card groups,
     * courses); needDuration and needPublish add the duration (ms) and the publish count to the
     * study count. Ids of no known resource come back with zeros.
     */
    public Observable<HashMap<String, BigDataRecourseProBean.NumBean>> fetchExternalResourceData(
            boolean needCardStudy, boolean needCardGroupStudy, boolean needCourseStudy,
            boolean needDuration, boolean needPublish, List<String> resourceIds) {
        // All five flags are always put into the body, whether true or false, next to the id list.
        return api().getNumBeanMap(EXTERNAL_DATA_PATH, JsonRequestBody.builder()
                .put("needCardStudy", needCardStudy)
                .put("needCardGroupStudy", needCardGroupStudy)
                .put("needCourseStudy", needCourseStudy)
                .put("needDuration", needDuration)
                .put("needPublish", needPublish)
                .put("resourceIdList", resourceIds)
                .build());
    }

    /**
     * The tag ids of each resource, as the JSON text in tagMapTemp (id → tag id list).
     */
    public Observable<BigDataRecourseProBean> fetchTagMap(List<String> resourceIds) {
        // Same service method and result type as fetchMenuSummary; only the path and the single
        // resourceIdList field differ.
        return api().uploadBigData(TAG_MAP_PATH, JsonRequestBody.builder().put("resourceIdList", resourceIds).build());
    }

    /**
     * A learner's progress through a course, as the JSON text in menuProgress ("unitUrl/nodeUrl" →
     * progress of that card). courseId is the learner's course instance (a task or the self-study
     * course), resourceId the course; unitUrl narrows it to one unit. studentId and studentSsoId
     * name another student (a teacher looking at a student's work); null means the user. Null
     * values are not sent.
     */
    public Observable<BigDataRecourseProBean> fetchMenuSummary(String courseId, String resourceId, String unitUrl,
                                                               String studentId, String studentSsoId) {
        // Each argument maps to a body field of the same name, so courseId and resourceId must not
        // be swapped: they are two different ids.
        return api().uploadBigData(MENU_PROGRESS_PATH, JsonRequestBody.builder()
                .put("courseId", courseId)
                .put("resourceId", resourceId)
                .put("unitUrl", unitUrl)
                .put("studentId", studentId)
                .put("studentSsoId", studentSsoId)
                .build());
    }
}
