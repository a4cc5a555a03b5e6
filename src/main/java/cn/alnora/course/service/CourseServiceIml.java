/*
 * Registers with the component service annotation a provider marked non-singleton, whose one
 * method hands back CourseFragment.newInstance() each time it is called.
 */
package cn.alnora.course.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.course.CourseFragmentProvider;
import cn.alnora.course.mvvm.view.fragment.CourseFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

@ServiceAnno(singleTon = false, value = CourseFragmentProvider.class)
public class CourseServiceIml implements CourseFragmentProvider {
    @Override
    public Fragment getCourseFragment() {
        return CourseFragment.newInstance();
    }
}
