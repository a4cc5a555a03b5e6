/*
 * Holds three LiveData channels, for teacher info, status counts and a timestamp, which callers
 * read through the getters. loadTeacherInfo fills the teacher channel from TeacherInfoRepository.
 * updateStats and updateTimestamp publish values handed in by callers. The timestamp uses
 * UnPeekLiveData while the other two are plain MutableLiveData.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.livedata.UnPeekLiveData;
import cn.alnora.test.teacher.data.repository.TeacherInfoRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestTeacherInfo;

import java.util.List;

public class AssignmentTestListCommViewModel extends BaseListLoadViewModel<List<AssignmentTestInfo.Teacher>, TeacherInfoRepository> {

    private MutableLiveData<LoadEvent> statsLiveData = new MutableLiveData<>();

    private MutableLiveData<LoadEvent> teacherLiveData = new MutableLiveData<>();

    private UnPeekLiveData<LoadEvent> timestampLiveData = new UnPeekLiveData<>();

    public AssignmentTestListCommViewModel(@NonNull Application application) {
        super(application);
        model = new TeacherInfoRepository(application);
    }

    public void loadTeacherInfo(String tchId) {
        // On success the teacher info is posted with state 2.
        model.getTeacherInfo(tchId).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<AssignmentTestTeacherInfo>(disposables) {
            @Override
            protected void onSuccess(AssignmentTestTeacherInfo data, int code) {
                teacherLiveData.setValue(new LoadEvent(2, data));
            }

            // Only the base error handling runs here. teacherLiveData keeps its previous value and
            // nothing new is posted.
            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
            }
        });
    }

    public MutableLiveData<LoadEvent> getStatsLiveData() {
        return statsLiveData;
    }

    public UnPeekLiveData<LoadEvent> getTimestampLiveData() {
        return timestampLiveData;
    }

    public MutableLiveData<LoadEvent> getTeacherLiveData() {
        return teacherLiveData;
    }

    /**
     * The counts are stored in the order noStartNum, handingNum, endNum. Counts of 2, 5 and 1 give
     * [2, 5, 1] with state 2. Null data posts state 1 with all zeros.
     */
    public void updateStats(AssignmentTestInfo data) {
        int[] values = new int[3];
        LoadEvent event;
        if (data != null) {
            values[0] = data.noStartNum;
            values[1] = data.handingNum;
            values[2] = data.endNum;
            event = new LoadEvent(2, values);
        } else {
            event = new LoadEvent(1, values);
        }
        statsLiveData.setValue(event);
    }

    /**
     * The timestamp is boxed into a state-2 LoadEvent. setValue must be called on the main thread.
     */
    public void updateTimestamp(final long timestamp) {
        timestampLiveData.setValue(new LoadEvent(2, timestamp));
    }
}
