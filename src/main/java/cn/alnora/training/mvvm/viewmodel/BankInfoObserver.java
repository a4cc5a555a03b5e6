/*
 * Handles the bank index result. When the merged card list has entries, it collects each card's
 * courseWareId and fetches study, published and duration figures for those ids. It copies those
 * figures onto the matching cards and hands the same info object to ConvertCardObserver; otherwise
 * it shows the list at once. ConvertCardObserver reads back the viewModel and page fields, so both
 * observers report against the same page.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingBankInfo;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

class BankInfoObserver extends BaseObserver<TrainingBankInfo> {
    final TrainingBankViewModel viewModel;
    final int page;

    BankInfoObserver(TrainingBankViewModel viewModel, CompositeDisposable disposables, int page) {
        super(disposables);
        this.viewModel = viewModel;
        this.page = page;
    }

    @Override
    protected void onSuccess(final TrainingBankInfo data, int code) {
        // convertCardList may be null: buildBankInfo sets it only when permission is 0 or
        // hotCardList is present.
        if (data.convertCardList != null && data.convertCardList.size() > 0) {
            // Ids are gathered in card order, and duplicates are passed on as they are.
            List<String> labelCodes = new ArrayList<>();
            for (TaskCard card : data.convertCardList) {
                labelCodes.add(card.courseWareId);
            }
            viewModel.bigDataModel.fetchExternalResourceData(true, false, false,
                            true, true, labelCodes)
                    .flatMap(item -> {
                        // A null lookup map leaves every card unchanged but still emits the info.
                        // A card whose id has no entry keeps its earlier counts.
                        if (item != null) {
                            for (TaskCard card : data.convertCardList) {
                                BigDataRecourseProBean.NumBean numsBean = item.get(card.courseWareId);
                                if (numsBean != null) {
                                    card.studyNum = numsBean.studyNum;
                                    card.publishedNum = numsBean.publishedNum;
                                    card.duration = numsBean.duration;
                                }
                            }
                        }
                        return Observable.just(data);
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ConvertCardObserver(this));
        } else {
            // Substitutes an empty list for null, so showList never receives a null card list on
            // this path.
            viewModel.showList(data, data.convertCardList != null
                    ? data.convertCardList : new ArrayList<TaskCard>(), page);
        }

    }

    @Override
    protected void onError(String message, int code, int id) {
        super.onError(message, code, id);
        viewModel.showError(message, code, page);
    }
}
