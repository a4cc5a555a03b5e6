/*
 * Single-method contract through which callers obtain the student learning Fragment.
 */
package cn.alnora.commonsdk.router.fragment.studentlearning;

import androidx.fragment.app.Fragment;

public interface StudentLearningFragmentProvider {
    Fragment getStudentLearningFragment();
}
