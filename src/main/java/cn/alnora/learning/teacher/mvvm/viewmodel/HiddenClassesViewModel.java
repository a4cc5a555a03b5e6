/*
 * Loads the teacher's info and shows only the classes flagged hidden, sorted by class name.
 * loadHiddenClasses fetches TeacherInfoDetail, and filterHiddenClasses rebuilds
 * hiddenClassInfoList from classInfoList. The whole detail is then passed to showList, with the
 * hidden list as its items. Errors are shown both as the screen state for the given load state and
 * as a message.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.TeacherInfoRepository;
import cn.alnora.learning.teacher.mvvm.model.entity.TeacherInfoDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HiddenClassesViewModel extends BaseListLoadViewModel<TeacherInfoDetail, TeacherInfoRepository> {
    private static final String tag = TotalClassesViewModel.class.getSimpleName();
    public HiddenClassesViewModel(Application application) {
        super(application);
        model = new TeacherInfoRepository(application);
    }

    public void loadHiddenClasses(final int state){
        model.getTeacherInfo()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TeacherInfoDetail>(disposables) {
                    @Override
                    protected void onSuccess(TeacherInfoDetail data, int code) {
                        TeacherInfoDetail infoDetail = filterHiddenClasses(data);
                        // The detail object is the data and hiddenClassInfoList is the item list.
                        // After filtering that list is never null, so an empty result means no
                        // class is hidden.
                        showList(infoDetail,infoDetail.hiddenClassInfoList,state);
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        super.onError(error, code, errorCode);
                        showError(error,code,state);
                        showMessage(error);
                    }
                });
    }

    /**
     * Changes data in place and returns the same object. A null classInfoList is replaced by an
     * empty list so the loop does not fail. hiddenClassInfoList is rebuilt on each call, so its
     * earlier contents are dropped.
     */
    private TeacherInfoDetail filterHiddenClasses(TeacherInfoDetail data) {
        if (data.classInfoList == null){
            data.classInfoList = new ArrayList<>();
        }
        data.hiddenClassInfoList = new ArrayList<>();
        for (ClassInfoDetail classInfoDetail : data.classInfoList) {
            if (classInfoDetail.hidden){
                data.hiddenClassInfoList.add(classInfoDetail);
            }
        }

        //按照班级名称升序排序
        if (data.hiddenClassInfoList!=null && data.hiddenClassInfoList.size()>1){
            // The sort uses String.compareTo, which orders by character code and is
            // case-sensitive; for example, "B1" comes before "a1". Lists with one entry or none
            // are left as they are.
            Collections.sort(data.hiddenClassInfoList, new Comparator<ClassInfoDetail>() {
                @Override
                public int compare(ClassInfoDetail o1, ClassInfoDetail o2) {
                    return o1.className.compareTo(o2.className);
                }
            });
        }
        return data;
    }

}
