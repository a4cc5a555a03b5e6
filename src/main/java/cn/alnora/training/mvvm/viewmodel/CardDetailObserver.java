/*
 * Final step of CardListObserver's pipeline: it shows the enriched cards, or the error, for the
 * parent's page through the parent's view model. Unlike its parent, it passes no
 * CompositeDisposable to the base class.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.training.mvvm.model.entity.TaskCard;

import java.util.List;

class CardDetailObserver extends BaseObserver<List<TaskCard>> {
    final CardListObserver parent;

    CardDetailObserver(CardListObserver parent) {
        this.parent = parent;
    }

    @Override
    protected void onSuccess(List<TaskCard> data, int code) {
        parent.viewModel.showEmpty();
        parent.viewModel.showData(data, parent.page);
    }

    @Override
    protected void onError(String message, int code, int id) {
        super.onError(message, code, id);
        parent.viewModel.showEmpty();
        parent.viewModel.showError(message, code, parent.page);
    }
}
