/*
 * Holds resource task progress: per-tag data kept as a raw JSON string, a map of study and publish
 * counts, menu progress, and a parsed tag map. Gson reads the JSON key "tagMap" into tagMapTemp
 * and "tagMapReal" into the typed tagMap. The Java field names therefore do not match the JSON
 * keys. The nested beans describe lock state, scores, ranking and counts per task.
 */
package cn.alnora.commonsdk.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 任务接口,资源任务进度,资源任务第一次实体类
 */
public class BigDataRecourseProBean implements Serializable {

    /**
     * {
     *              "Resource_Tutorial@2.7!": {//key 为资源对应的标签，2.7 标签类型，2课标 7子标签id
     *                "lock": 0,//0 同步跟读 1-31 百词斩 32-37 背诵跟读
     *                "publishedNum": 1,//任务发布次数
     *                "studyNum": 1
     *           }
     * }
     */
    @SerializedName(value = "tagMap")
    public String tagMapTemp;

    /**
     * Each key maps to a NumBean of study and publish counts plus a duration; the map is null when
     * the JSON omits it.
     */
    public HashMap<String, NumBean> externalDataPackageVoMap;
    public String menuProgress;

    /**
     * Keys map to integer lists; the Java name tagMap is bound to the JSON key tagMapReal, not to
     * tagMap.
     */
    @SerializedName(value = "tagMapReal")
    public HashMap<String, List<Integer>> tagMap;

    /**
     * Per-task score record; the Double fields score and scoreSum stay null when the JSON omits
     * them instead of becoming 0.
     */
    public static class ScoreBean implements Serializable {


        /**
         * dsn_tutorial
         * lock
         * semester
         * isComplate
         * eventId
         * score
         * scoreSum
         */

        public int lock;
        /**
         * 当团队任务完成,这里没有值
         */
        public Double score;
        public Double scoreSum;
        public int isComplate;

    }

    /**
     * Ranking and per-task progress for one resource, with taskProgress keyed by string to
     * ScoreBean entries.
     */
    public static class ProgressBean implements Serializable {
        /**
         * 第几名
         */
        public int rank;
        /**
         * 排行榜最高成绩
         */
        public Double maxScore;
        /**
         * 是否是学期内的数据
         */
        public boolean isSemester;
        /**
         * 当团队任务完成,这里没有值
         */
        public HashMap<String, ScoreBean> taskProgress;
        /**
         * 是否加入班级
         */
        public boolean enroll;
        public int lock;
    }


    /**
     * Counts for one data package; each field defaults to 0 when absent.
     */
    public static class NumBean implements Serializable {

        public int studyNum;
        public int publishedNum;
        public long duration;
    }
}
