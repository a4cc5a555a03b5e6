/*
 * Serializable performance report for a tutorial over a cycle, with per-unit results, course
 * totals and the task info.
 */
package cn.alnora.commonsdk.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TutorialsPerformance implements Serializable {

    public long id;
    public long cycleStart;
    public long cycleEnd;
    /**
     * Gson fills this list from either JSON key, unitPerformances or unitTaskPerformances.
     */
    @SerializedName(value = "unitPerformances", alternate = "unitTaskPerformances")
    public List<UnitPerformance> unitPerformances;
    public CoursePerformance coursePerformance;
    public ClassTaskInfo baseInfo;


}
