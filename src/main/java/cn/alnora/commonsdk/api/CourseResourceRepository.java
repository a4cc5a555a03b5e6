/*
 * Fetches one course resource's detail, with its units, into a CommonCourseBean. The full address
 * comes from RESOURCE_DETAIL_URL rather than a path, and the resource id is the only argument.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.CommonCourseBean;

import io.reactivex.Observable;

/**
 * A course resource (a book of the catalogue) with its unit structure.
 */
public class CourseResourceRepository extends BaseModel {
    private static final String RESOURCE_DETAIL_URL = "https://api.course.example/tm/resource/getCourseResourceDetail";

    public CourseResourceRepository(Application application) {
        super(application);
    }

    public Observable<CommonCourseBean> fetchCourseResourceDetail(String resourceId) {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getCommonCourse(RESOURCE_DETAIL_URL, resourceId);
    }
}
