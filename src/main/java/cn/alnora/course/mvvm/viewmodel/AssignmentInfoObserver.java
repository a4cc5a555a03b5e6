/*
 * Receives the assignment info requested by CourseTaskDescViewModel.loadTaskDesc and enriches it
 * before the view model shows it. For task type 2 it zips the course unit structure with external
 * counts for the single resource id, then hands off to CourseStructureObserver. For other types it
 * collects card group or card ids from the parsed plan and fetches counts, plus tags for plain
 * cards. It applies them through attachStudyData and hands off to BigDataObserver. Both follow-up
 * observers read viewModel and index back from this object, and every failure path ends in
 * showError with that index.
 */
package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.course.R;
import cn.alnora.course.entity.GetAssignmentInfoResult;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

class AssignmentInfoObserver extends BaseObserver<GetAssignmentInfoResult> {

    final CourseTaskDescViewModel viewModel;
    /**
     * Holds the constructor's taskType argument. The value 2 selects the course resource path, and
     * 8 marks the plan as card groups.
     */
    final int type;
    /**
     * Holds the constructor's type argument. It is only echoed back as the last argument of
     * showData and showError, so the caller can tell which request answered.
     */
    final int index;

    AssignmentInfoObserver(CourseTaskDescViewModel viewModel, CompositeDisposable disposables, int taskType, int type) {
        super(disposables);
        this.viewModel = viewModel;
        this.type = taskType;
        this.index = type;
    }

    @Override
    protected void onSuccess(GetAssignmentInfoResult result, int errorCode) {
        if (type == 2) {
            if (result.resource != null) {
                List<String> list = new ArrayList<>();
                list.add(result.resource.id);
                // Both requests run for the one resource id. The merger writes the study count
                // onto result.resource and emits the structure bean, which the next step needs.
                Observable.zip(viewModel.model.getCourseUnitStructure(result.resource.id), viewModel.bigDataRepository.fetchExternalResourceData(false, false, true, false, true, list), new AssignmentStudyNumMerger(result))
                        .flatMap(unitList -> {
                            // filterResourceUnits parses structureJson, so structureJson must be
                            // copied onto the resource first. For type 2 this is the only place
                            // the filtering runs, because the structure only arrives here.
                            result.resource.structureJson = ((CommonCourseBean) unitList).structureJson;
                            viewModel.filterResourceUnits(result);
                            return Observable.just(unitList);
                        })
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new CourseStructureObserver(this, result));
            } else {
                // Without a resource there is no id to look up, so the result is reported as a
                // parse error with code 404 instead of being shown.
                viewModel.showError(UiUtils.getStringById(R.string.comm_network_parse_data_error)
                        , 404, index);
            }
        } else {
            GetAssignmentInfoResult.TrainBean train = result.excisePlan;
            // bookUnits was filled from excisePlanJson by filterResourceUnits in loadTaskDesc. An
            // absent plan or an empty unit list is reported as a 404 parse error.
            if (train == null || train.bookUnits == null || train.bookUnits.size() == 0) {
                viewModel.showError(UiUtils.getStringById(R.string.comm_network_parse_data_error)
                        , 404, index);
                return;
            }
            result.isCardGroup = type == 8;

            // Card groups key every unit by its cardGroupId. Otherwise only the nodes of the first
            // unit are keyed, by cardId, and attachStudyData walks exactly the same ids.
            List<String> ids = new ArrayList<>();
            if (result.isCardGroup) {// key为卡片组id
                for (BookUnit u : train.bookUnits) {
                    ids.add(u.cardGroupId);
                }
            } else {// key为卡片id
                for (BookSection.Node node : train.bookUnits.get(0).nodes) {
                    ids.add(node.cardId);
                }
            }

            Observable<BigDataRecourseProBean> ob = viewModel.bigDataRepository.fetchExternalResourceData(false, true, false, true, false, ids)
                    .flatMap(map -> {
                        BigDataRecourseProBean bigDataBean = new BigDataRecourseProBean();
                        bigDataBean.externalDataPackageVoMap = map;
                        viewModel.attachStudyData(result, bigDataBean);
                        return Observable.just(bigDataBean);
                    });
            // ob is built in both cases but subscribed only for card groups, so card groups get no
            // tag request. Plain cards zip the counts with the tag map, and a null tag bean leaves
            // tagMapTemp unset.
            Observable<BigDataRecourseProBean> observable = result.isCardGroup ? ob : Observable.zip(viewModel.bigDataRepository.fetchExternalResourceData(true, false, false, true, false, ids)
                            , viewModel.bigDataRepository.fetchTagMap(ids), (map, tagBean) -> {
                        BigDataRecourseProBean bigDataBean = new BigDataRecourseProBean();
                        bigDataBean.externalDataPackageVoMap = map;
                        if (tagBean != null) {
                            bigDataBean.tagMapTemp = tagBean.tagMapTemp;
                        }
                        return bigDataBean;
                    })
                    .flatMap(bigDataBean -> {
                        viewModel.attachStudyData(result, bigDataBean);
                        return Observable.just(bigDataBean);
                    });
            observable.compose(RxSchedulers.applySchedulers())
                    .subscribe(new BigDataObserver(this, result));

        }
    }

    @Override
    protected void onError(String msg, int code, int httpStatusCode) {
        super.onError(msg, code, httpStatusCode);
        viewModel.showError(msg, code, index);
    }
}
