/*
 * Event carrying three flags named for the not-started, in-progress and done homework states. All
 * three are set in the constructor.
 */
package cn.alnora.test.teacher.mvvm.model.entity.event;

public class AssignmentUpdateEvent {

    public boolean notStart;
    public boolean intProgress;
    public boolean done;

    public AssignmentUpdateEvent(boolean _notStart, boolean _intProgress, boolean _done) {
        notStart = _notStart;
        intProgress = _intProgress;
        done = _done;
    }
}
