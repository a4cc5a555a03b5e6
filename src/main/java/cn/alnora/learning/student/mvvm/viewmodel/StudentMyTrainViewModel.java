/*
 * Loads pages of self-study training cards. Each page is fetched together with the user's valid
 * tag permission, plus the tag descriptions when the tag catalogue is not yet loaded. Once these
 * arrive, the permission type is refreshed against the listening and speaking root tags and each
 * card's task list is parsed into book units. TrainStudyNumObserver then adds study numbers before
 * the list is shown.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.learning.student.data.StudentRepository;
import cn.alnora.learning.student.entity.GetMyselfLearningExciseResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class StudentMyTrainViewModel extends BaseListLoadViewModel<List<GetMyselfLearningExciseResult.ExciseCardBean>, StudentRepository> {
    TagRepository permissionRepo;
    /**
     * Package-visible so TrainStudyNumObserver can request study numbers through it.
     */
    BigDataRepository bigDataRepo;

    public StudentMyTrainViewModel(@NonNull Application application) {
        super(application);
        model = new StudentRepository(application);
        permissionRepo = new TagRepository(application);
        bigDataRepo = new BigDataRepository(application);
    }

    /**
     * Refreshes the permission type with the current user's tags; the cards are left as they are.
     */
    static void applyTrainPermission(GetMyselfLearningExciseResult exciseResult, UserTagPermission permission) {
        // The root tag ids are read from CourseCoverManager at call time; when its tag data is not
        // loaded, loadExercises saves the tag descriptions there first.
        permission.refreshPermissionType(CourseCoverManager.getInstance().getListeningRootTagId(),
                CourseCoverManager.getInstance().getSpeakingRootTagId());
    }

    public void loadExercises(int page, int pageSize, int mode) {
        // The permission is read against the catalogue's root tags: the catalogue is fetched with it
        // while this run has none yet, as the training screens do.
        Observable<UserTagPermission> tagPermission = permissionRepo.fetchValidTagList();
        if (!CourseCoverManager.getInstance().isTagDataLoaded()) {
            // The inner zip saves the descriptions before it emits the permission, so the outer
            // combiner below runs after the save.
            tagPermission = Observable.zip(permissionRepo.fetchTagDescriptions(CourseCoverManager.getInstance().getTagQueryKeys()),
                    tagPermission, (tags, permission) -> {
                        CourseCoverManager.getInstance().saveTagDescriptions(tags);
                        return permission;
                    });
        }
        // A failure in either request ends the chain in TrainStudyNumObserver.onError, which calls
        // showError.
        Observable.zip(((StudentRepository) model).fetchSelfLearningExercises(page, pageSize),
                tagPermission,
                (exciseResult, permission) -> {
                    applyTrainPermission(exciseResult, permission);
                    return exciseResult;
                })
                .flatMap(result -> {
                    List<GetMyselfLearningExciseResult.ExciseCardBean> list = result.exciseCardList;
                    // A null card list becomes an empty one because TrainStudyNumObserver calls
                    // size() on it without a null check.
                    if (list != null) {
                        for (GetMyselfLearningExciseResult.ExciseCardBean card : list) {
                            // The fragment opens only cards whose parsed book units are non-empty.
                            card.bookUnits = BookUnitBuilder.parseUnits(card.taskList);
                        }
                    } else {
                        result.exciseCardList = new ArrayList<>();
                    }
                    return Observable.just(result);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new TrainStudyNumObserver(this, disposables, mode));
    }
}
