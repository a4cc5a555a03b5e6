/*
 * Shows developer options by hosting a fragment that another module supplies: onCreate inflates a
 * layout with a container, looks up DeveloperFragmentProvider through ServiceManager and adds the
 * fragment it returns into that container.
 */
package cn.alnora.my.mvvm.view.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.alnora.basicres.mvvm.IBaseViewModel;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.my.R;

import com.xiaojinzi.component.impl.service.ServiceManager;

public class DevelopersOptionsActivity extends BaseAppCompatActivity<IBaseViewModel> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_developers_options);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        Fragment developersOptionsFragment = ServiceManager.get(DeveloperFragmentProvider.class).getDevelopersOptionsFragment();
        // The isAdded check keeps an instance that is already attached from being added a second
        // time, which FragmentManager rejects with an exception. commitAllowingStateLoss still
        // commits after the activity state was saved, accepting that this add may be lost on
        // restore.
        if (!developersOptionsFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_container, developersOptionsFragment).commitAllowingStateLoss();
        }

    }

    @Override
    protected IBaseViewModel createViewModel() {
        return null;
    }

}
