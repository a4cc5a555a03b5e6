/*
 * Student home-page data: pinned and regular assignment lists, a consecutive-day streak, practice
 * time, a percentile and the class list. convertTasks sorts both lists in place and appends header
 * and assignment rows to taskList, a mixed list of AssignmentTitleBean and AssignmentBean objects.
 * It never clears taskList, so a second call appends duplicate rows. convertWorkDays adjusts the
 * streak count in workDaysVo against systemDate, so systemDate must be set before it runs.
 */
package cn.alnora.learning.student.entity;

import cn.alnora.commonsdk.entity.ClassInfoDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
* @Description: 获取学生端主页信息实体
*/
public class GetStudentIndexInfoResult {

    /**
     * 置顶的列表
     */
    public List<AssignmentBean> topCourseList;
    /**
     * 其他的列表
     */
    public List<AssignmentBean> courseList;


    public WorkDayBean workDaysVo;

    /**
     * 练习时长
     */
    public int exciseTime;

    /**
     * 超越多少%的用户
     */
    public int overPercentage;


    /**
     * 班级列表
     */
    public List<ClassInfoDetail> classInfoList;

    /**
     * Streak record: dayNum counts consecutive days, and lastWorkDate is the epoch-millisecond
     * time of the latest one.
     */
    public static class WorkDayBean {
        public long lastWorkDate;
        public int dayNum;
    }

    /**
     * 封装转换任务的数据
     */
    public List<Object> taskList = new ArrayList<>();

    public long systemDate;


    /**
     * 将任务的日期转换为分组标题（月份和年份），在convertTasks用到
     */
    private String formatName(SimpleDateFormat dateFormat1, SimpleDateFormat dateFormat2, int index, int type, int sortType) {
        // Builds a label of the two-digit month, a line break, then the four-digit year for one
        // courseList entry. It picks the timestamp by the same rule convertTasks sorts by:
        // createTime for sortType 0 with type 2, endTime for other types with sortType 0, and
        // publishTime otherwise. A timestamp of zero or less gives an empty label.
        if (sortType == 0) {
            if (type == 2) {
                if (courseList.get(index).createTime <= 0) {
                    return "";
                }
                return dateFormat2.format(new Date(courseList.get(index).createTime)) + "\n" + dateFormat1.format(new Date(courseList.get(index).createTime));
            } else {
                if (courseList.get(index).endTime <= 0) {
                    return "";
                }
                return dateFormat2.format(new Date(courseList.get(index).endTime)) + "\n" + dateFormat1.format(new Date(courseList.get(index).endTime));
            }
        } else {
            if (courseList.get(index).publishTime <= 0) {
                return "";
            }
            return dateFormat2.format(new Date(courseList.get(index).publishTime)) + "\n" + dateFormat1.format(new Date(courseList.get(index).publishTime));
        }
    }

    /**
     * Appends rows in this order: one pinned header (titled by sortType) with its total, then the
     * pinned items, then, for courseList, a new header whenever the month label changes, each
     * followed by its items. Both source lists are sorted in place, so callers see them in the new
     * order.
     */
    public void convertTasks(int type, int sortType) {
        AssignmentTitleBean topBean;
        AssignmentTitleBean titleBean;
        if (topCourseList != null && topCourseList.size() > 0) {

            // createTime and publishTime sort newest first, while endTime sorts the earliest
            // deadline first.
            if (sortType == 0) {
                if (type == 2) {
                    Collections.sort(topCourseList, (o1, o2) -> Long.valueOf(o2.createTime).compareTo(Long.valueOf(o1.createTime)));
                } else {
                    Collections.sort(topCourseList, (o1, o2) -> Long.valueOf(o1.endTime).compareTo(Long.valueOf(o2.endTime)));
                }
            } else {
                Collections.sort(topCourseList, (o1, o2) -> Long.valueOf(o2.publishTime).compareTo(Long.valueOf(o1.publishTime)));
            }

            int topSize = topCourseList.size();
            if (sortType == 0) {
                // The pinned header gets its full count at once, whereas the month headers below
                // count up one item at a time.
                topBean = new AssignmentTitleBean("置顶", topSize);
            } else {
                topBean = new AssignmentTitleBean("进行中", topSize);
            }
            taskList.add(topBean);
            taskList.addAll(topCourseList);
        }

        // These formatters use the device's default time zone, so month boundaries follow local
        // time.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM");
        if (courseList != null && courseList.size() > 0) {
            if (sortType == 0) {
                if (type == 2) {
                    Collections.sort(courseList, (o1, o2) -> Long.valueOf(o2.createTime).compareTo(Long.valueOf(o1.createTime)));
                } else {
                    Collections.sort(courseList, (o1, o2) -> Long.valueOf(o1.endTime).compareTo(Long.valueOf(o2.endTime)));
                }
            } else {
                Collections.sort(courseList, (o1, o2) -> Long.valueOf(o2.publishTime).compareTo(Long.valueOf(o1.publishTime)));
            }
            int oldSize = courseList.size();
            // The "?" placeholder only forces the first entry to open a header; it never reaches
            // taskList, because formatName returns digits or an empty string.
            titleBean = new AssignmentTitleBean("?");
            for (int index = 0; index < oldSize; index++) {
                String newName = formatName(dateFormat1, dateFormat2, index, type, sortType);
                // The list is sorted by the same timestamp the label uses, so entries in the same
                // month sit next to each other and each month gets one header. Entries with no
                // timestamp sort together and share one header with an empty label.
                if (!titleBean.name.equals(newName)) {
                    titleBean = new AssignmentTitleBean(newName);
                    taskList.add(titleBean);
                }
                taskList.add(courseList.get(index));
                // The header is already in taskList, so incrementing total here updates the row
                // being shown; three entries in one month leave that header with total 3.
                titleBean.total++;
            }
        }
    }

    /**
     * 转化连续天数的数据
     */
    public void convertWorkDays() {
        // Missing streak data counts as a one-day streak.
        if (workDaysVo == null) {
            workDaysVo = new WorkDayBean();
            workDaysVo.dayNum = 1;
        } else {
            // Any missing or non-positive input resets the streak to 1 instead of computing from
            // it.
            if (workDaysVo.lastWorkDate <= 0 || systemDate <= 0 || workDaysVo.dayNum <= 0) {
                workDaysVo.dayNum = 1;
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String systemDateStr = dateFormat.format(new Date(systemDate));
                /**
                 * a2 :第二天的时间
                 */
                String a2 = dateFormat.format(new Date(workDaysVo.lastWorkDate + 86400000));
                /**
                 * a3 :第三天的时间
                 */
                String a3 = dateFormat.format(new Date(workDaysVo.lastWorkDate + 86400000 * 2));
                /**
                 * a4 :第四天的时间
                 */
                String a4 = dateFormat.format(new Date(workDaysVo.lastWorkDate + 86400000 * 3));
                // A system date one to three calendar days after lastWorkDate continues the
                // streak, so gaps of up to two days are tolerated. For example, with the last work
                // on day 10 and the system date on day 12, dayNum goes from 5 to 6.
                if (a2.equals(systemDateStr) || a3.equals(systemDateStr) || a4.equals(systemDateStr)) {
                    workDaysVo.dayNum++;
                } else {
                    // The same calendar day as lastWorkDate leaves dayNum unchanged. Anything
                    // else, including more than three days later or a system date earlier than the
                    // last one, resets it to 1.
                    if (!dateFormat.format(new Date(workDaysVo.lastWorkDate)).equals(systemDateStr))
                        workDaysVo.dayNum = 1;
                }
            }
        }
    }
}
