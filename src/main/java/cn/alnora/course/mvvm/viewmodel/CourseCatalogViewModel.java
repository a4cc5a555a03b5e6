/*
 * Supplies a course's unit list for the catalog. Teachers get the units at once without a request.
 * Students first fetch the menu summary, which resets and recomputes each node's lock flag and
 * marks a unit locked when all its nodes are locked. The unit objects are changed in place and
 * then shown.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.entity.NewProgressBean;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.course.remote.CourseRepository;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class CourseCatalogViewModel extends BaseListLoadViewModel<List<BookUnit>, CourseRepository> {

    BigDataRepository bigDataRepository;
    public CourseCatalogViewModel(@NonNull Application application) {
        super(application);
        model = new CourseRepository(application);
        bigDataRepository = new BigDataRepository(application);
    }

    public void loadCatalog(BookUnitPackBean packBean, int pageIndex){

        // Teachers keep whatever lock flags the units already carry.
        if( UserSession.isTeacher() )
            showData(packBean.units, pageIndex);
        else
            bigDataRepository.fetchMenuSummary(packBean.assignmentId, packBean.courseId, null, null, null)
                .flatMap(t -> {
                    String menuProgress = t.menuProgress;
                    // When menuProgress is null or empty, the lock flags are not touched and the
                    // units are still shown.
                    if( menuProgress != null && !TextUtils.isEmpty(menuProgress)){
                        HashMap<String, NewProgressBean> mapTaskProgress = JsonUtils.fromJson(t.menuProgress, new TypeToken<HashMap<String, NewProgressBean>>() {}.getType());
                        if(mapTaskProgress != null)
                            for (BookUnit units : packBean.units) {
                                units.singleSelectTaskNum = 0;
                                units.lock = false;
                                if (units.nodes != null) {
                                    for (BookSection.Node nodes : units.nodes) {
                                        // Progress is keyed by path, for example "u1/n3" for unit
                                        // url "u1" and node url "n3"; a node without an entry
                                        // stays unlocked.
                                        NewProgressBean nodeProgressBean = mapTaskProgress.get(units.url + "/" + nodes.url);
                                        nodes.lock = false;
                                        if(nodeProgressBean == null)
                                            continue;
                                        nodes.lock = nodeProgressBean.lock == 1 ? true : false;
                                        if(!nodes.lock) continue;
                                        units.singleSelectTaskNum++;
                                    }
                                    // Example: 2 locked out of 2 nodes locks the unit. An empty
                                    // node list also locks it, because 0 equals 0.
                                    if (units.singleSelectTaskNum == units.nodes.size())
                                        units.lock = true;
                                }
                            }
                    }
                    // Always emits the same list object that packBean holds, changed or not.
                    return Observable.just(packBean.units);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<BookUnit>>() {
                    @Override
                    protected void onSuccess(List<BookUnit> o, int code) {
                        showData(o, pageIndex);
                    }

                    @Override
                    protected void onError(String errorTxt, int errorCode, int errorStatus) {
                        super.onError(errorTxt, errorCode, errorStatus);
                        showError(errorTxt, errorCode, pageIndex);
                    }
                });
    }
}
