/*
 * Sends the daily check-in with no body and emits the server's day count as an Integer. Only the
 * application context reaches the base class.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;
import android.content.Context;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;

import io.reactivex.Observable;

/**
 * The daily check-in; the server answers with the number of days checked in.
 */
public class CountRepository extends BaseModel {
    public CountRepository(Context context) {
        super((Application) context.getApplicationContext());
    }

    public Observable<Integer> fetchCount() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).checkIn();
    }
}
