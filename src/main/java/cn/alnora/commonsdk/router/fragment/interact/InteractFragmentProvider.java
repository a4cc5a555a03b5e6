/*
 * Single-method contract through which callers obtain the interaction Fragment.
 */
package cn.alnora.commonsdk.router.fragment.interact;

import androidx.fragment.app.Fragment;

/**
 * 互动Fragment
 * */
public interface InteractFragmentProvider {
    Fragment getInteractFragment();
}
