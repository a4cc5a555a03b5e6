/*
 * Single-method contract through which callers obtain the teacher learning Fragment.
 */
package cn.alnora.commonsdk.router.fragment.teacherlearning;

import androidx.fragment.app.Fragment;

/**
 * 老师学习Fragment
 * */
public interface TeacherLearningFragmentProvider {
    Fragment getTeacherLearningFragment();
}
