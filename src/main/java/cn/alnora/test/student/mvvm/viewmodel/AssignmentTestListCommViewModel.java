/*
 * Publishes the three per-status assignment counts through a LiveData, so every observer sharing
 * this view model sees the same values.
 */
package cn.alnora.test.student.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.test.student.mvvm.model.entity.AssignmentTestInfo;

public class AssignmentTestListCommViewModel extends BaseListLoadViewModel {
    public AssignmentTestListCommViewModel(@NonNull Application application) {
        super(application);
    }

    private MutableLiveData<LoadEvent> status = new MutableLiveData<>();

    /**
     * Fills slots 0, 1 and 2 with the not-submitted, in-progress and ended counts and wraps them
     * in a LoadEvent with code 2. Null input sends code 1 with the all-zero array instead.
     * setValue must be called on the main thread.
     */
    public void updateStatusCounts(AssignmentTestInfo info) {
        int[] count = new int[3];
        LoadEvent event;
        if (info != null) {
            count[0] = info.notSubmitNum;
            count[1] = info.inProgressNum;
            count[2] = info.endNum;
            event = new LoadEvent<>(2, count);
        } else {
            event = new LoadEvent<>(1, count);
        }
        status.setValue(event);
    }

    public MutableLiveData<LoadEvent> getStatusData() {
        return status;
    }
}
