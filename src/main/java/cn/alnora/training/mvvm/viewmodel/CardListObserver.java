/*
 * Receives the card list for one page. If the list is non-empty, it looks up usage figures keyed
 * by each card's courseWareId, writes them into the cards in place and passes the same list to
 * CardDetailObserver, which displays it. An empty or null list skips the lookup and goes straight
 * to display.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.training.mvvm.model.entity.TaskCard;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

class CardListObserver extends BaseObserver<List<TaskCard>> {
    final TrainingBankListViewModel viewModel;
    final int page;

    CardListObserver(TrainingBankListViewModel viewModel, CompositeDisposable disposables, int page) {
        super(disposables);
        this.viewModel = viewModel;
        this.page = page;
    }

    @Override
    protected void onSuccess(List<TaskCard> data, int code) {
        if (data != null && data.size() > 0) {
            // One id per card, in list order; this order does not affect the result, because the
            // reply is read back by id.
            List<String> labelCodes = new ArrayList<>();
            for (TaskCard card : data) {
                labelCodes.add(card.courseWareId);
            }
            viewModel.bigDataModel.fetchExternalResourceData(true, false, false,
                            true, true, labelCodes)
                    .flatMap(item -> {
                        if (item != null) {
                            // Cards are changed in place and keep their order. A card without an
                            // entry in the map keeps its old studyNum, publishedNum and duration.
                            for (TaskCard card : data) {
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
                    .subscribe(new CardDetailObserver(this));
        } else {
            // The same showEmpty-then-showData order is used as in CardDetailObserver.
            viewModel.showEmpty();
            // Passes data through unchanged, so showData can receive null here.
            viewModel.showData(data, page);
        }

    }

    @Override
    protected void onError(String message, int code, int id) {
        super.onError(message, code, id);
        viewModel.showEmpty();
        viewModel.showError(message, code, page);
    }
}
