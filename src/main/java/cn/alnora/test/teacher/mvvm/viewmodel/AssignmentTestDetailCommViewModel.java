/*
 * Publishes the sizes of an assignment detail's three student lists (to mark, marked, not
 * submitted) as one LoadEvent on stateLiveData, so observers of getStateLiveData get all three
 * counts together.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;

public class AssignmentTestDetailCommViewModel extends BaseListLoadViewModel {

    private MutableLiveData<LoadEvent> stateLiveData = new MutableLiveData<>();

    public AssignmentTestDetailCommViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A null list counts as 0, so lists of 3, 5 and null give [3, 5, 0] with state 2. A null info
     * posts state 1 with all zeros. setValue must be called on the main thread.
     */
    public void updateStateCounts(AssignmentTestDetailInfo info) {
        int[] values = new int[3];
        LoadEvent event;
        if (info != null) {
            values[0] = info.toMarkingList == null ? 0 : info.toMarkingList.size();
            values[1] = info.markedList == null ? 0 : info.markedList.size();
            values[2] = info.noSubmitList == null ? 0 : info.noSubmitList.size();
            event = new LoadEvent(2, values);
        } else {
            event = new LoadEvent(1, values);
        }
        stateLiveData.setValue(event);
    }

    public MutableLiveData<LoadEvent> getStateLiveData() {
        return stateLiveData;
    }
}
