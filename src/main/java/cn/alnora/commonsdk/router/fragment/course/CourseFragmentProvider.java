/*
 * Single-method contract through which callers obtain the course home Fragment.
 */
package cn.alnora.commonsdk.router.fragment.course;

import androidx.fragment.app.Fragment;

/**
 * 课程主页Fragment
 * */
public interface CourseFragmentProvider {
    Fragment getCourseFragment();
}
