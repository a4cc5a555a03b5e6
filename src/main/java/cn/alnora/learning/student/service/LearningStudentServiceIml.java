/*
 * Supplies the student learning fragment to other modules through the
 * StudentLearningFragmentProvider service registered by ServiceAnno. Each call returns what
 * LearningStudentFragment.newInstance produces, and the annotation marks the service as
 * non-singleton.
 */
package cn.alnora.learning.student.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.studentlearning.StudentLearningFragmentProvider;
import cn.alnora.learning.student.mvvm.view.fragment.LearningStudentFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

@ServiceAnno(value = StudentLearningFragmentProvider.class, singleTon = false)
public class LearningStudentServiceIml implements StudentLearningFragmentProvider {

    @Override
    public Fragment getStudentLearningFragment() {
        return LearningStudentFragment.newInstance();
    }
}
