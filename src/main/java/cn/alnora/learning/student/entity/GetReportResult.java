/*
 * Student task-completion report for one cycle, received as a nested tree from scoreList to
 * templateData to children. convertData flattens every child of every template of every score
 * entry into datas, in the order it meets them. It also parses each child's dataJson into a typed
 * DataJsonBean holding a type and min/max bounds. Null lists along the way are replaced with empty
 * ones, so callers can iterate them safely after conversion; datas is null until convertData runs.
 */
package cn.alnora.learning.student.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 学生端任务点完成情况
 **/
public class GetReportResult {

    public long cycleStart;
    public long cycleEnd;

    public String templateId;

    public List<ChildrenBean> datas;

    public List<ScoreListBean> scoreList;

    public boolean termEndStatus;

    /**
     * datas is rebuilt from scratch on each call, so calling this twice doesn't duplicate items.
     */
    public void convertData() {
        // Guarding against null here and at each nested level lets the loops run on partial
        // responses without throwing.
        if (scoreList == null) scoreList = Collections.emptyList();
        datas = new ArrayList<>();
        for (ScoreListBean scoreBean : scoreList) {
            if (scoreBean.templateData == null) scoreBean.templateData = Collections.emptyList();
            for (TemplateDataBean templateBean : scoreBean.templateData) {
                if (templateBean.children == null) templateBean.children = Collections.emptyList();
                for (ChildrenBean childBean : templateBean.children) {
                    if (childBean.detail == null) childBean.detail = Collections.emptyList();
                    // A null or empty dataJson produces a default bean whose type, min and max are
                    // all 0.
                    if (TextUtils.isEmpty(childBean.dataJson)) {
                        childBean.dataJsonBean = new DataJsonBean();
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(childBean.dataJson);
                            if (jsonObject.has("maxNumbers")) {
                                // When maxNumbers is present it takes precedence over maxHours. It
                                // gives type 3 if item is 26 and type 2 otherwise, with max set
                                // from the value; for example, item 26 with {"maxNumbers":5} gives
                                // type 3, min 0, max 5.
                                childBean.dataJsonBean = new DataJsonBean(childBean.item == 26 ? 3 : 2, 0, jsonObject.getInt("maxNumbers"));
                            } else if (jsonObject.has("maxHours")) {
                                // maxHours maps to type 1, with that value used as max.
                                childBean.dataJsonBean = new DataJsonBean(1, 0, jsonObject.getInt("maxHours"));
                            } else {
                                childBean.dataJsonBean = new DataJsonBean();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            childBean.dataJsonBean = new DataJsonBean();
                        }
                    }
                    // Every child is added, whatever the outcome of parsing its dataJson.
                    datas.add(childBean);
                }
            }
        }
    }

    public static class ChildrenBean {
        /**
         * 是否完成
         */
        public boolean complete;

        /**
         * 任务ID
         */
        public String id;

        public Double score;

        public String name;

        public int percent;
        public List<DetailBean> detail;
        public int item;

        public String dataJson;
        public DataJsonBean dataJsonBean;
    }

    /**
     * Bounds parsed for one child; convertData always sets min to 0, and a default instance leaves
     * every field at 0.
     */
    public static class DataJsonBean {
        /**
         * 任务,类型：0=任务点, 1=自主学习时长, 2=自主学习期数, 3=微课
         */
        public int type;

        public int min;

        public int max;

        public DataJsonBean() {
        }

        public DataJsonBean(int type, int min, int max) {
            this.type = type;
            this.min = min;
            this.max = max;
        }
    }

    public static class ScoreListBean {


        public List<TemplateDataBean> templateData;

        public Double totalScore;

        public Double studentScore;

        /**
         * 是否完成
         */
        public boolean complete;

    }

    public static class DetailBean {
        public Double progress;

        public String name;

        public Double score;

        public String originId;
    }

    public static class TemplateDataBean {

        public List<ChildrenBean> children;

        /**
         * 任务,类型：0=任务点, 1=自主学习时长, 2=自主学习期数, 3=微课
         * 任务超参数
         */
        public String dataJson;

        public String id;

        public String name;

        public Double score;

        /**
         * 学习进度
         */
        public int percent;
    }
}
