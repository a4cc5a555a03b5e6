/*
 * Supplies the student test list fragment to callers of StudentTestFragmentProvider and is
 * registered as a non-singleton service.
 */
package cn.alnora.test.student.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.studenttest.StudentTestFragmentProvider;
import cn.alnora.test.student.mvvm.view.fragment.AssignmentTestListFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

/**
 * 在线测试 服务ImpL类
 */
@ServiceAnno(value = StudentTestFragmentProvider.class, singleTon = false)
public class AssignmentStudentTestServiceIml implements StudentTestFragmentProvider {
    @Override
    public Fragment getStudentTestFragment() {
        // Status 0 makes the list group its rows by start time.
        return AssignmentTestListFragment.newInstance(0);
    }
}
