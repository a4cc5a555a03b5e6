/*
 * Last step of BankInfoObserver's pipeline: it shows the enriched merged card list, or reports the
 * error, for the parent's page through the parent's TrainingBankViewModel.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.training.mvvm.model.entity.TrainingBankInfo;

class ConvertCardObserver extends BaseObserver<TrainingBankInfo> {
    final BankInfoObserver parent;

    ConvertCardObserver(BankInfoObserver parent) {
        this.parent = parent;
    }

    @Override
    protected void onSuccess(TrainingBankInfo data, int code) {
        parent.viewModel.showList(data, data.convertCardList, parent.page);
    }

    @Override
    protected void onError(String message, int code, int id) {
        super.onError(message, code, id);
        parent.viewModel.showError(message, code, parent.page);
    }
}
