/*
 * Event carrying three flags named for the detail tabs (not marked, marked, not submitted). All
 * three are set once in the constructor.
 */
package cn.alnora.test.teacher.mvvm.model.entity.event;

public class AssignmentDetailUpdateEvent {

    public boolean notMark;
    public boolean mark;
    public boolean notSubmitted;

    public AssignmentDetailUpdateEvent(boolean _notMark, boolean _mark, boolean _notSubmitted) {
        notMark = _notMark;
        mark = _mark;
        notSubmitted = _notSubmitted;
    }
}
