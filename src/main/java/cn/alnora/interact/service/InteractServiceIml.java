/*
 * Provides the interact fragment through the InteractFragmentProvider service, registered by
 * ServiceAnno with singleTon set to false.
 */
package cn.alnora.interact.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.interact.InteractFragmentProvider;
import cn.alnora.interact.mvvm.view.fragment.InteractFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

@ServiceAnno(singleTon = false, value = InteractFragmentProvider.class)
public class InteractServiceIml implements InteractFragmentProvider {
    @Override
    public Fragment getInteractFragment() {
        // The class holds no field, so each call returns whatever a new newInstance call produces.
        return InteractFragment.newInstance();
    }
}
