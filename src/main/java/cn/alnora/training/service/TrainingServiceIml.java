/*
 * Registers, through the ServiceAnno annotation, the provider for the training tab; each
 * getTrainingFragment call returns a freshly created TrainingHomeFragment, never a cached one.
 */
package cn.alnora.training.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.training.TrainingFragmentProvider;
import cn.alnora.training.mvvm.view.fragment.TrainingHomeFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

/**
 * The training tab's fragment for the main screen, as the other modules provide theirs.
 */
@ServiceAnno(singleTon = false, value = TrainingFragmentProvider.class)
public class TrainingServiceIml implements TrainingFragmentProvider {
    @Override
    public Fragment getTrainingFragment() {
        return TrainingHomeFragment.newInstance();
    }
}
