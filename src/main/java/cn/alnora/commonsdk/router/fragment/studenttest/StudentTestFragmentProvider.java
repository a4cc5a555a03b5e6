/*
 * Single-method contract through which callers obtain the student test Fragment.
 */
package cn.alnora.commonsdk.router.fragment.studenttest;

import androidx.fragment.app.Fragment;

/**
 * 学生测试Fragment
 * */
public interface StudentTestFragmentProvider {
    Fragment getStudentTestFragment();
}
