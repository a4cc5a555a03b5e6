/*
 * Shows the app update prompt for the update library. With a FragmentManager it uses
 * AppUpdateDialogFragment; otherwise it uses the library's UpdateDialog. Each constructor sets
 * only one of the two fields, so the constructor that was used decides which dialog appears.
 */
package cn.alnora.course.study.update;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.alnora.course.study.update.weight.AppUpdateDialogFragment;
import cn.alnora.update.core.UpdateHandler;
import cn.alnora.update.core.UpdatePromptListener;
import cn.alnora.update.entity.PromptEntity;
import cn.alnora.update.entity.UpdateEntity;
import cn.alnora.update.widget.UpdateDialog;

public class AppUpdateCallback implements UpdatePromptListener {

    private Activity activity;
    private FragmentManager fragmentManager;

    public AppUpdateCallback(Activity activity) {
        this.activity = activity;
    }

    public AppUpdateCallback(@NonNull FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public void showPrompt(@NonNull UpdateEntity updateEntity, @NonNull UpdateHandler updateConfig, @NonNull PromptEntity promptEntity) {
        // fragmentManager is null only when the Activity constructor was used.
        if (fragmentManager != null) {
            AppUpdateDialogFragment.newInstance(updateEntity,updateConfig,promptEntity).showDialog(fragmentManager);
        } else {
            UpdateDialog.newInstance(updateEntity,updateConfig,promptEntity).show();
        }
    }
}
