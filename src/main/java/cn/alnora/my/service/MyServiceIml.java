/*
 * Registered through @ServiceAnno under the MyFragmentProvider interface; each getMyFragment call
 * builds a new MyFragment through its newInstance factory.
 */
package cn.alnora.my.service;

import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.router.fragment.my.MyFragmentProvider;
import cn.alnora.my.mvvm.view.fragment.MyFragment;

import com.xiaojinzi.component.anno.ServiceAnno;

/**
 * The "my" tab's fragment for the main screen, as the other modules provide theirs.
 */
@ServiceAnno(singleTon = false, value = MyFragmentProvider.class)
public class MyServiceIml implements MyFragmentProvider {
    @Override
    public Fragment getMyFragment() {
        return MyFragment.newInstance();
    }
}
