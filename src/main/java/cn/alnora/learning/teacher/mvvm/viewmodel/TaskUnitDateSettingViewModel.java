/*
 * Holds the base list-load state for its page; it sets no model and sends no request.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.jgy.TaskUnitDateBean;

import java.util.List;

/**
 * 单元练习日期设置：日期随页面传入传出，不请求数据。
 */
public class TaskUnitDateSettingViewModel extends BaseListLoadViewModel<List<TaskUnitDateBean>, BaseModel> {

    public TaskUnitDateSettingViewModel(Application application) {
        super(application);
    }
}
