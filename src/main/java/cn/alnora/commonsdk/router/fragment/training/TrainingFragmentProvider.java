/*
 * Single-method contract through which callers obtain the training Fragment.
 */
package cn.alnora.commonsdk.router.fragment.training;

import androidx.fragment.app.Fragment;

/**
 * 训练Fragment
 * */
public interface TrainingFragmentProvider {
    Fragment getTrainingFragment();
}
