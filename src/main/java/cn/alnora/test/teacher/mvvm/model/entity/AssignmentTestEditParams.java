/*
 * Plain parameter object for editing a homework: identifiers, start and end times as longs, and
 * optional grading settings. It has no behaviour and, unlike the response entities, is not
 * Serializable.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

public class AssignmentTestEditParams {

    public int ctrlType;
    public long homeworkId;

    public int type;
    public long curriculaId;
    public long courseId;
    public long classId;
    public long startTime;
    public long endTime;
    public String title;
    public String score;
    /**
     * The boxed Integer fields may stay null. The primitive ints and longs default to 0 when
     * unset.
     */
    public Integer checkAnswerType;
    public Integer optionOrder;
    public Integer peerEvaluationEnable;
    public Integer machineEvaluationEnable;
    public String objectiveRate;
    public Integer exerciseTimeLimit;
    public Integer writingMaxWords;
    public Integer writingMinWords;
    public int tchShow;
    public int schemeId;
    public long peerEvaluationStartTime;
    public Integer peerEvaluationFlag;

}
