/*
 * Registers, through ServiceAnno, a TeacherTestFragmentProvider whose getTeacherTestFragment
 * builds a new AssignmentTestListFragment on each call, with two empty strings and 0.
 */
package cn.alnora.test.teacher.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.teachertest.TeacherTestFragmentProvider;
import cn.alnora.test.teacher.mvvm.view.fragment.AssignmentTestListFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

/**
 * singleTon = false asks the component framework not to keep one shared provider instance.
 */
@ServiceAnno(singleTon = false, value = TeacherTestFragmentProvider.class)
public class AssignmentTestTeacherServiceIml implements TeacherTestFragmentProvider {

    @Override
    public Fragment getTeacherTestFragment() {
        return AssignmentTestListFragment.newInstance("", "", 0);
    }
}
