/*
 * Single-method contract through which callers obtain the "my" home Fragment.
 */
package cn.alnora.commonsdk.router.fragment.my;

import androidx.fragment.app.Fragment;

/**
 * 我的主页Fragment
 * */
public interface MyFragmentProvider {
    Fragment getMyFragment();
}
