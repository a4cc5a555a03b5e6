/*
 * Declares an empty public class with no fields or methods.
 */
package cn.alnora.course.study.websocket.stub;

public class StubMarkerOne {
}
