/*
 * Extends BaseModel with only a constructor that forwards the Application and adds no requests.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;

public class SettingViewModel extends BaseModel {

    public SettingViewModel(Application application) {
        super(application);
    }
}
