/*
 * Single-method contract through which callers obtain the teacher test Fragment.
 */
package cn.alnora.commonsdk.router.fragment.teachertest;

import androidx.fragment.app.Fragment;

/**
 * 老师测试Fragment
 * */
public interface TeacherTestFragmentProvider {
    Fragment getTeacherTestFragment();
}
