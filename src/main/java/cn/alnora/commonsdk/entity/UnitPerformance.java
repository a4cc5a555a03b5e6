/*
 * Serializable performance node that forms a tree through children. Each node holds counts,
 * progress, duration, scores and node metadata such as id, name, path and role.
 */
package cn.alnora.commonsdk.entity;

import java.io.Serializable;
import java.util.List;

public class UnitPerformance implements Serializable {

    // "children": "",
    //            "progress": 1,
//            "duration": 1,
//            "score": 0.5,
//            "avgScore": 0.5
    public int total;
    public int finishNum;
    public Double progress;
    public Long duration;
    public Double score;
    public Double avgScore;
    public String nodeId;
    public String name;
    public String caption;
    public String path;
    public String role;
    public boolean required;
    public boolean completeFlag;
    public Double taskQuesTotalScore;
    /**
     * Child nodes of the same type; null for a leaf or when the JSON omits them.
     */
    public List<UnitPerformance> children;

    /**
     * Copies every field except children into a new node, so the copy has no subtree; the Double,
     * Long and String values are immutable, so shared references do not tie the nodes together.
     * Works without super.clone, so no CloneNotSupportedException can arise.
     */
    @Override
    public UnitPerformance clone() {
        UnitPerformance unitPerformance = new UnitPerformance();
        unitPerformance.total = this.total;
        unitPerformance.finishNum = this.finishNum;
        unitPerformance.progress = this.progress;
        unitPerformance.duration = this.duration;
        unitPerformance.score = this.score;
        unitPerformance.avgScore = this.avgScore;
        unitPerformance.nodeId = this.nodeId;
        unitPerformance.name = this.name;
        unitPerformance.caption = this.caption;
        unitPerformance.path = this.path;
        unitPerformance.role = this.role;
        unitPerformance.required = this.required;
        unitPerformance.completeFlag = this.completeFlag;
        unitPerformance.taskQuesTotalScore = this.taskQuesTotalScore;
        return unitPerformance;
    }
}
