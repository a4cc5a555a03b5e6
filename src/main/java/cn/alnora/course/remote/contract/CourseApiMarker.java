/*
 * Empty interface with no members, so it declares no endpoints.
 */
package cn.alnora.course.remote.contract;

public interface CourseApiMarker {
}
