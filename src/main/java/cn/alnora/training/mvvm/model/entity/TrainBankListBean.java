/*
 * Wraps a list of task cards returned as exercise resources.
 */
package cn.alnora.training.mvvm.model.entity;

import java.io.Serializable;
import java.util.List;

public class TrainBankListBean implements Serializable {
    public List<TaskCard> exerciseResourceList;
}
