/*
 * Loads the detail screen for one course unit: it gets the user's enrollment, then merges
 * progress, counts and tags into the unit's nodes before showing the unit. loadStudyData fetches
 * the enrollment once and caches it in enrollData, and later calls go straight to
 * loadProgressData. loadProgressData combines three requests into one bean, and applyProgress
 * writes that bean into the unit's nodes and groups in place. For students, refreshProgress reruns
 * applyProgress with only the menu summary and uses the cached enrollData, so a load must have
 * succeeded first. submitRecord sends a request and ignores the reply.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.entity.book.EnrollData;
import cn.alnora.commonsdk.entity.event.JoinStudySuccessEvent;
import cn.alnora.commonsdk.entity.event.NewProgressEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.course.R;
import cn.alnora.course.remote.CourseRepository;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseCardDetailViewModel extends BaseLoadViewModel<BookUnit, CourseRepository> {

    /**
     * Source of progress, count and tag requests; the course repository is held in the inherited
     * model field.
     */
    BigDataRepository bigDataRepository;
    /**
     * Stays null until the first successful enrollment; after that, loadStudyData in this instance
     * never requests enrollment again.
     */
    EnrollData enrollData;

    public CourseCardDetailViewModel(Application application) {
        super(application);
        model = new CourseRepository(application);
        bigDataRepository = new BigDataRepository(application);
    }

    /**
     * Writes progress into the unit in place. cardIds must be parallel to unit.nodes in the same
     * order and at least as long, as both callers build it. Counts and tags are looked up by card
     * id, while menu progress is keyed by the "unitUrl/nodeUrl" path.
     */
    private void applyProgress(BookUnitPackBean course,
                               List<String> cardIds,
                               BookUnit unit,
                               BigDataRecourseProBean progressBean){
        //tagMap
        progressBean.tagMap = JsonUtils.fromJson(progressBean.tagMapTemp, new TypeToken<HashMap<String, List<Integer>>>() {}.getType());
        //progressPack
        HashMap<String, BigDataRecourseProBean.ProgressBean> unitProgressMap = JsonUtils.fromJson(progressBean.menuProgress, new TypeToken<HashMap<String, BigDataRecourseProBean.ProgressBean>>() {}.getType());

        // The loop runs by index over the nodes, so a cardIds list shorter than unit.nodes makes
        // cardIds.get(i) throw.
        int countCnt = unit.nodes.size();
        for (int i = 0; i < countCnt; i++) {
            String cardId = cardIds.get(i);
            BookSection.Node data = unit.nodes.get(i);
            BookUnit unitCopy = unit;
            // For unit url "u1" and node url "n3", the key is "u1/n3".
            String menuProgressKey = unitCopy.url + "/" + data.url;

            //已发布数、已学习数
            if (progressBean.externalDataPackageVoMap != null
                    && progressBean.externalDataPackageVoMap.containsKey(cardId)) {
                BigDataRecourseProBean.NumBean numBean = progressBean.externalDataPackageVoMap.get(cardId);
                data.publishedNum = numBean.publishedNum;
                data.studyNum = numBean.studyNum;
            }

            //标签
            if (progressBean.tagMap != null && progressBean.tagMap.containsKey(cardId)) {
                List<Integer> tags = progressBean.tagMap.get(cardId);
                // A null or empty tag list leaves the node's existing tagList as it was.
                if ( tags!= null && tags.size() > 0) {
                    data.tagList = tags;
                }
            }

            //仅针对作业卡片的设置
            if (unitProgressMap != null && unitProgressMap.containsKey(menuProgressKey)) {
                // These fields change only when the path has an entry, so nodes without one keep
                // their earlier values.
                BigDataRecourseProBean.ProgressBean progressBean1 = unitProgressMap.get(menuProgressKey);

                //对当前用户是否是本期学生，只在用户数据中设置到作业卡片即可
                data.isSemester = progressBean1.isSemester;

                //是否选题
                data.enroll = progressBean1.enroll;

                //排名
                data.rank = progressBean1.rank;

                //锁定状态
                if(course.assignmentType == 2 || course.assignmentType == 5)
                    data.lock = progressBean1.lock == 1 ? true : false;

                //是否完成
                HashMap<String, BigDataRecourseProBean.ScoreBean> mapTaskProgress = progressBean1.taskProgress;
                // Groups are matched to task progress by joinUrl, and groups without a match are
                // left unchanged.
                if (mapTaskProgress != null && data.groups.size() > 0)
                    for (BookSection.Group group : data.groups) {
                        if (mapTaskProgress.containsKey(group.joinUrl)){
                            BigDataRecourseProBean.ScoreBean score = mapTaskProgress.get(group.joinUrl);
                            //分数
                            group.score = score.score;
                            group.scoreSum = score.scoreSum;
                            // Only the value 1 means complete or locked, and any other number
                            // gives false.
                            group.isComplate = score.isComplate == 1 ? true : false;
                            //锁定状态
                            if(course.assignmentType == 2 || course.assignmentType == 5)
                                group.lock = score.lock == 1 ? true : false;
                        }
                    }

                //计算选题任务完成情况
                if( course.units != null && ( course.assignmentType == 2 || course.assignmentType == 5 ) )
                    for (BookUnit units : course.units) {
                        // Lock counts are rebuilt for every unit of the course, not only this one.
                        // Each pass starts from zero and false, so running it again for each
                        // matched node gives the same result.
                        units.singleSelectTaskNum = 0;
                        units.lock = false;
                        if (units.nodes != null) {
                            for (BookSection.Node nodes : units.nodes) {
                                // A node with no progress entry stays unlocked and is not counted.
                                BigDataRecourseProBean.ProgressBean nodeProgressBean = unitProgressMap.get(units.url + "/" + nodes.url);
                                nodes.lock = false;
                                if(nodeProgressBean == null)
                                    continue;
                                nodes.lock = nodeProgressBean.lock == 1 ? true : false;
                                if(!nodes.lock) continue;
                                units.singleSelectTaskNum++;
                            }
                            // A unit locks only when all of its nodes are locked, for example 3
                            // locked out of 3. A unit with an empty node list also locks, because
                            // 0 equals 0.
                            if (units.singleSelectTaskNum == units.nodes.size())
                                units.lock = true;
                        }
                    }

            }
        }

    }

    /**
     * When index is -1, the continue-study card chooses which unit's progress loads; otherwise the
     * given unit is used. A course assignment is always treated as type 2, whatever its
     * assignmentType holds.
     */
    public void loadStudyData(BookUnitPackBean course, BookUnit unit, int index, int pageIndex) {

        int assignmentType;
        if (course.isCourseAssignment)
            assignmentType = 2;
        else
            assignmentType = course.assignmentType;
        // Teachers and students request enrollment from different endpoints, and only the student
        // call passes the assignment and the type.
        if (enrollData == null){
            Observable<EnrollData> enr;
            if(UserSession.isTeacher())
                enr = ((CourseRepository)model).enrollTeacherResource(course.courseId);
            else
                enr = ((CourseRepository)model).enrollStudentResource(course.courseId, course.assignmentId, assignmentType);
            enr
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new BaseObserver<EnrollData>() {
                        @Override
                        protected void onSuccess(EnrollData o, int code) {
                            // Teachers never use the server reply. A local EnrollData is built
                            // instead, with courseId filled from assignmentId only when a student
                            // SSO id is present. Because of this, the null check below can only
                            // apply to students.
                            if(UserSession.isTeacher()){
                                o = new EnrollData();
                                o.instanceId = course.courseId;
                                if(!TextUtils.isEmpty(course.studentSsoId))
                                    o.courseId = course.assignmentId;
                            }
                            if (o == null){
                                // A missing reply is reported as a parse error with code 404.
                                showError(UiUtils.getStringById(R.string.comm_network_parse_data_error), 404, pageIndex );
                            }else {
                                if(!UserSession.isTeacher())
                                    EventBus2.getDefault().post(new JoinStudySuccessEvent());
                                enrollData = o;
                                //计算index
                                if(index == -1){
                                    EnrollData.ContinueStudyBean t = enrollData.continueStudy;
                                    if (t != null && !TextUtils.isEmpty(t.cardId)) {
                                        List<BookUnit> bookUnits = course.units;
                                        if ( bookUnits != null && bookUnits.size() > 0 ) {
                                            for (BookUnit courseUnit : course.units) {
                                                for(int i=0; i< courseUnit.nodes.size(); i++){
                                                    if( enrollData.continueStudy.cardId.equals(courseUnit.url + "/" + courseUnit.nodes.get(i).url) ){
                                                        // For type 8, a match counts only inside the unit
                                                        // that was passed in.
                                                        if(assignmentType == 8 && !courseUnit.url.equals(unit.url))
                                                            continue;
                                                        // tTemp is the same object as enrollData, so the
                                                        // cached enrollment itself gains lastStudyIndex.
                                                        EnrollData tTemp = enrollData;
                                                        tTemp.lastStudyIndex = i;
                                                        enrollData = tTemp;
                                                        loadProgressData(course, tTemp.courseId, assignmentType, courseUnit, pageIndex);
                                                        // Returning here ends the search and skips the
                                                        // fallback load below, so progress is loaded exactly
                                                        // once.
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached when index is not -1, when there is no continue-study
                                // card, or when nothing matched.
                                loadProgressData(course, enrollData.courseId, assignmentType, unit, pageIndex);
                            }
                        }

                        @Override
                        protected void onError(String errorTxt, int errorCode, int errorStatus) {
                            super.onError(errorTxt, errorCode, errorStatus);
                            showError(errorTxt, errorCode, pageIndex);
                        }
                    });
        }else {
            loadProgressData(course, enrollData.courseId, assignmentType, unit, pageIndex);
        }


    }

    /**
     * instanceId comes from the cached enrollment's courseId. Card ids are gathered in node order,
     * which keeps them parallel to the nodes as applyProgress requires.
     */
    public void loadProgressData(BookUnitPackBean course, String instanceId, int assignType, BookUnit unit, int pageIndex){
        List<String> cardIds = new ArrayList<>();
        for (BookSection.Node data : unit.nodes) {
            cardIds.add(data.cardId);
        }
        // zip waits for all three requests, and an error in any one of them fails the whole load
        // through onError.
        Observable.zip(
                bigDataRepository.fetchExternalResourceData(true, false, false, true, true, cardIds),
                bigDataRepository.fetchMenuSummary(instanceId, null, unit.url, course.studentId, course.studentSsoId)
                ,bigDataRepository.fetchTagMap(cardIds)
                ,  (t1, t2, t3) -> {
                            BigDataRecourseProBean bigDataRecourseProBean = new BigDataRecourseProBean();
                            bigDataRecourseProBean.externalDataPackageVoMap = t1;
                            bigDataRecourseProBean.menuProgress = t2.menuProgress;
                            // A null tag result leaves tagMapTemp unset.
                            if(t3 != null)
                                bigDataRecourseProBean.tagMapTemp = t3.tagMapTemp;
                            return bigDataRecourseProBean;
                        })
                .flatMap(t -> {
                    // For students the session ticket is replaced with the enrollment's data on
                    // every progress load. The unit is changed before the subscriber runs, so showData receives
                    // the updated unit; the combined bean itself is not shown.
                    unit.enrollData = enrollData;
                    //更新userSession
                    if (!UserSession.isTeacher())
                        updateUserTicket(unit.enrollData);
                    //transform data
                    applyProgress(course, cardIds, unit, t);
                    return Observable.just(t);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<BigDataRecourseProBean>() {
                    @Override
                    protected void onSuccess(BigDataRecourseProBean o, int code) {
                        // The unit was already changed in flatMap, so the emitted bean is ignored
                        // here.
                        showData(unit, pageIndex);
                    }

                    @Override
                    protected void onError(String errorTxt, int errorCode, int errorStatus) {
                        super.onError(errorTxt, errorCode, errorStatus);
                        showError(errorTxt, errorCode, pageIndex);
                    }
                });
    }

    /**
     * Teachers only post the event with the unit unchanged. Students fetch the course-wide menu
     * summary with no unit url, apply it, and then post the event.
     */
    public void refreshProgress(BookUnitPackBean course, int assignment, BookUnit unit, int pageIndex){
        //刷新之后通知更新 循环体内部数据
        if (UserSession.isTeacher()) {
            EventBus2.getDefault().post(new NewProgressEvent(unit));
        }else {
            List<String> cardIds = new ArrayList<>();
            for (BookSection.Node data : unit.nodes) {
                cardIds.add(data.cardId);
            }
            // enrollData.courseId needs enrollData to have been set by an earlier successful
            // loadStudyData.
            bigDataRepository.fetchMenuSummary(enrollData.courseId, course.courseId,
                    null, course.studentId, course.studentSsoId)
                    .flatMap(t -> {
                        applyProgress(course, cardIds, unit, t);
                        return Observable.just(t);
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new BaseObserver<BigDataRecourseProBean>() {
                @Override
                protected void onSuccess(BigDataRecourseProBean o, int code) {
                    //通知更新
                    EventBus2.getDefault().post(new NewProgressEvent(unit));
                }

                @Override
                protected void onError(String errorTxt, int errorCode, int errorStatus) {
                    super.onError(errorTxt, errorCode, errorStatus);
                    showError(errorTxt, errorCode, pageIndex);
                }
            });
        }
    }

    /**
     * Replaces the stored ticket with the enrollment's data and saves the user info. It does
     * nothing when there is no user info.
     */
    private void updateUserTicket(EnrollData enrollData){
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) return;
        userInfo.ticket = enrollData.data;
        UserSession.saveUserInfo(userInfo);
    }

    /**
     * Success is ignored and onError is not overridden, so failures get only BaseObserver's
     * default handling.
     */
    public void submitRecord(String courseId, String url) {
        ((CourseRepository)model).addCourseNotCourseCardToSelfLearn(courseId, url)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccess(Object o, int code) {

                    }
                });
    }
}
