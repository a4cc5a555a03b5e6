/*
 * Binds the settings repository type to this view model; it adds no model setup or requests of its
 * own.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.learning.teacher.repository.SettingViewModel;

public class ScanCodeViewModel extends BaseViewModel<SettingViewModel> {

    public ScanCodeViewModel(@NonNull Application application) {
        super(application);
    }
}
