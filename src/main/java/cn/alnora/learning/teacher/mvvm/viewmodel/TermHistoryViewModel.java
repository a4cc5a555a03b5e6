/*
 * Loads a class's terms and flattens them into one list for display, with the newest first and a
 * year header before each year's terms. groupByYear runs on the stream before delivery, so the
 * page receives a mix of Integer and Term items and must tell them apart by type.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.repository.TermViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 班级的历史学期，新的在前，每个学年前插入学年标题（Integer）。
 */
public class TermHistoryViewModel extends BaseListLoadViewModel<List<Object>, TermViewModel> {

    public TermHistoryViewModel(Application application) {
        super(application);
        model = new TermViewModel(application);
    }

    public void loadTermHistory(String classId, int mode) {
        model.getCurrentTermList(classId)
                .map(TermHistoryViewModel::groupByYear)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<Object>>(disposables) {
                    @Override
                    protected void onSuccess(List<Object> list, int code) {
                        // Guards against a null delivery so showList is never handed null; the
                        // list is both the page data and its items.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        showList(list, list, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }

    private static List<Object> groupByYear(List<CurrentTermInfo.Term> terms) {
        // Sorting a copy leaves the response's list unchanged. The order is year descending, then
        // termNo descending within a year.
        List<CurrentTermInfo.Term> sorted = new ArrayList<>(terms);
        Collections.sort(sorted, (a, b) -> a.year != b.year ? Integer.compare(b.year, a.year) : Integer.compare(b.termNo, a.termNo));
        List<Object> list = new ArrayList<>();
        Integer year = null;
        for (CurrentTermInfo.Term term : sorted) {
            // A header is added whenever the year differs from the previous term's. Because the
            // list is sorted, each year appears once. Example: (year 1, term 1), (year 2, term 1),
            // (year 2, term 2) become 2, (2,2), (2,1), 1, (1,1).
            if (year == null || year != term.year) {
                year = term.year;
                list.add(year);
            }
            list.add(term);
        }
        return list;
    }
}
