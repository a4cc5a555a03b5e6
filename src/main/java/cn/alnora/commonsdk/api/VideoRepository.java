/*
 * Looks up a single video by id through the service's getVideoResource call, passing the fixed
 * address and the client id constant with it. The reply stays an unparsed ResponseBody, which the
 * subscriber must read and close.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;
import android.content.Context;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * Youku video information (id, title, bigThumbnail), read as the raw JSON reply of its open API.
 */
public class VideoRepository extends BaseModel {
    private static final String YOUKU_VIDEO_URL = "https://openapi.youku.example/v2/videos/show.json";
    private static final String YOUKU_CLIENT_ID = "YOUR_YOUKU_CLIENT_ID";

    public VideoRepository(Context context) {
        super((Application) context.getApplicationContext());
    }

    public Observable<ResponseBody> fetchYoukuVideo(String videoId) {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getVideoResource(YOUKU_VIDEO_URL, YOUKU_CLIENT_ID, videoId);
    }
}
