/*
 * Supplies the teacher learning fragment to the component framework as the
 * TeacherLearningFragmentProvider service, building a new fragment on every call.
 */
package cn.alnora.learning.teacher.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.teacherlearning.TeacherLearningFragmentProvider;
import cn.alnora.learning.teacher.mvvm.view.fragment.LearningTeacherFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

/**
 * The service is registered as non-singleton, and each call to getTeacherLearningFragment returns
 * a fresh fragment.
 */
@ServiceAnno(value = TeacherLearningFragmentProvider.class,singleTon = false)
public class LearningTeacherServiceIml implements TeacherLearningFragmentProvider {
    @Override
    public Fragment getTeacherLearningFragment() {
        return LearningTeacherFragment.newInstance();
    }


}
