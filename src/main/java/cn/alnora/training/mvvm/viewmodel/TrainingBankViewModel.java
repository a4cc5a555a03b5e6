/*
 * Backs the training bank screen. It loads the bank index page together with the user's tag
 * permission, filters tags and hot cards by that permission, and merges hot and recommended cards
 * into one titled list, which BankInfoObserver then enriches with usage counts. It also loads a
 * single bank's detail, builds its book units from the task list, and publishes the result through
 * detailLiveData, separately from the list state. Tag descriptions are fetched only when
 * CourseCoverManager has not loaded them.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.training.R;
import cn.alnora.training.api.TrainingIndexRepository;
import cn.alnora.training.mvvm.model.entity.CourseDetail;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingBankInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TrainingBankViewModel extends BaseListLoadViewModel<TrainingBankInfo, TrainingIndexRepository> {

    private TagRepository permissionModel;

    /**
     * Package-private so that BankInfoObserver can fetch usage counts through it.
     */
    BigDataRepository bigDataModel;

    /**
     * Carries course-detail results apart from the list state handled by the base class.
     */
    private MutableLiveData<LoadEvent> detailLiveData = new MutableLiveData<>();

    public TrainingBankViewModel(@NonNull Application application) {
        super(application);
        model = new TrainingIndexRepository(application);
        permissionModel = new TagRepository(application);
        bigDataModel = new BigDataRepository(application);
    }

    /**
     * 获取题库详情
     */
    public void loadCourseDetail(String bankId) {
        showLoading();
        model.getBankDetail(bankId).map(data -> {
                    // A null detail becomes an empty CourseDetail, so units can still be built and
                    // observers always receive an object.
                    if (data == null) {
                        data = new CourseDetail();
                    }
                    data.bookUnitList = BookUnitBuilder.parseUnits(data.taskList);
                    return data;
                }).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<CourseDetail>(disposables) {
                    @Override
                    protected void onSuccess(CourseDetail data, int code) {
                        showEmpty();
                        // The detail goes out wrapped in a LoadEvent with code 2, while the list
                        // state only gets showEmpty.
                        detailLiveData.setValue(new LoadEvent<>(2, data));
                    }

                    @Override
                    protected void onError(String message, int code, int id) {
                        super.onError(message, code, id);
                        showEmpty();
                        showMessage(message);
                    }
                });
    }

    public MutableLiveData<LoadEvent> getDetailLiveData() {
        return detailLiveData;
    }

    /**
     * 获取任务列表详情
     */
    public void loadTaskList(int page) {
        showLoading();
        model.getTaskCards().compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<TaskCard>>(disposables) {
                    @Override
                    protected void onSuccess(List<TaskCard> data, int code) {
                        showEmpty();
                    }

                    @Override
                    protected void onError(String message, int code, int id) {
                        super.onError(message, code, id);
                        showEmpty();
                    }
                });
    }

    public void loadBankInfo(final int page) {
        Observable<TrainingBankInfo> pageData = model.getBankIndexInfo();
        // Built before the branch, but subscribed only on the path where tag data is not yet
        // loaded.
        Observable<? extends HashMap> observable = permissionModel.fetchTagDescriptions(CourseCoverManager.getInstance().getTagQueryKeys());
        if(CourseCoverManager.getInstance().isTagDataLoaded()){
            // With tag data already loaded, only the index page and valid tags are fetched.
            // refreshPermissionType runs before buildBankInfo, which reads the static
            // UserTagPermission.permissionType.
            Observable.zip(pageData, permissionModel.fetchValidTagList(), (bankInfo, userPermissions) -> {
                userPermissions.refreshPermissionType(CourseCoverManager.getInstance().getListeningRootTagId(),
                        CourseCoverManager.getInstance().getSpeakingRootTagId());
                return buildBankInfo(bankInfo, null);
            }).compose(RxSchedulers.applySchedulers()).subscribe(new BankInfoObserver(this, disposables, page));
            return;
        }
        // Descriptions are saved before the permission type is refreshed with the root tag ids
        // from CourseCoverManager, and both happen before buildBankInfo.
        Observable.zip(pageData, observable, permissionModel.fetchValidTagList(), (bankInfo,tagStorage, userPermissions) -> {
            CourseCoverManager.getInstance().saveTagDescriptions(tagStorage);
            userPermissions.refreshPermissionType(CourseCoverManager.getInstance().getListeningRootTagId(),
                    CourseCoverManager.getInstance().getSpeakingRootTagId());
            return buildBankInfo(bankInfo, null);
        }).compose(RxSchedulers.applySchedulers()).subscribe(new BankInfoObserver(this, disposables, page));
    }


    /**
     * 按用户权限过滤标签与热门卡片，并合并为展示用的卡片列表
     */
    public TrainingBankInfo buildBankInfo(TrainingBankInfo data, List<TaskCard> cards) {
        int userPermission = UserTagPermission.permissionType;
        // Permission 0 replaces the server data with an empty info whose hotCardList is null. The
        // merge below is then skipped, and empty tag and card lists are returned.
        if (userPermission == 0) {
            data = new TrainingBankInfo();
            data.tagList = Collections.emptyList();
            data.convertCardList = Collections.emptyList();
        }
        // convertCardList is rebuilt only when hotCardList exists; without it, the result's
        // convertCardList stays as received.
        if (data != null && data.hotCardList != null) {
            data.convertCardList = new ArrayList<>();

            // Other permission values keep every tag and every hot card.
            if (userPermission == 1 || userPermission == 2) {
                if (data.tagList != null) {
                    // Walks backwards so that removals do not skip entries. Permission 1 keeps
                    // listening tags and permission 2 keeps speaking tags.
                    for (int i = data.tagList.size() - 1; i >= 0; i--) {
                        if ((userPermission == 1 && !CourseCoverManager.getInstance().isListeningTag(data.tagList.get(i).id))
                                || (userPermission == 2 && !CourseCoverManager.getInstance().isSpeakingTag(data.tagList.get(i).id))) {
                            data.tagList.remove(i);
                        }
                    }
                }

                // Cards with no tags are removed outright.
                for (int i = data.hotCardList.size() - 1; i >= 0; i--) {
                    TaskCard element = data.hotCardList.get(i);
                    if (element.tagList == null || element.tagList.size() <= 0) {
                        data.hotCardList.remove(i);
                    } else {
                        // A hot card survives only if one of its tags equals the root tag id for
                        // the permission. With permission 1, tags [5, listening root] hit the root
                        // at j=1 and break. Tags [5, 7] reach j=0 without a match, and the card is
                        // removed.
                        for (int j = element.tagList.size() - 1; j >= 0; j--) {
                            Integer tag = element.tagList.get(j);
                            if ((userPermission == 1 && CourseCoverManager.getInstance().getListeningRootTagId() == tag)
                                    || (userPermission == 2 && CourseCoverManager.getInstance().getSpeakingRootTagId() == tag)) {
                                break;
                            } else {
                                if (j == 0) {
                                    data.hotCardList.remove(i);
                                }
                            }
                        }
                    }
                }
            }
            // Hot cards come first, then recommended ones; recommended cards are not filtered by
            // permission.
            appendCards(data.convertCardList, data.hotCardList,
                    UiUtils.getStringById(R.string.tra_training_hot_card_title));
            appendCards(data.convertCardList, data.recommendCardList,
                    UiUtils.getStringById(R.string.tra_training_personal_recommendation_title));
        }
        return data;
    }

    private void appendCards(List<TaskCard> convertList, List<TaskCard> cardList, String title) {
        // Null or empty lists add nothing. Otherwise the first card gets the section title, giving
        // one heading per group.
        if (cardList != null && cardList.size() != 0) {
            for (int i = 0; i < cardList.size(); i++) {
                TaskCard card = cardList.get(i);
                if (i == 0) {
                    card.bigTitle = title;
                }
                // Cards are added by reference, so later changes to a card show in both its source
                // list and the merged list.
                card.visibleTagList = CourseCoverManager.getInstance().getVisibleTags(card.tagList);
                convertList.add(card);
            }
        }
    }
}
