/*
 * Shows the update prompt as a DialogFragment whose dialog is an UpdateDialog built from two
 * serializable entities kept in the arguments. The UpdateHandler cannot go into a Bundle, so it
 * lives only in a field set by newInstance. After the host page is recreated, that field is null,
 * and onCreate then removes the fragment instead of showing a prompt with no handler. A forced
 * update makes the dialog non-cancelable.
 */
package cn.alnora.course.study.update.weight;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.alnora.update.core.UpdateHandler;
import cn.alnora.update.entity.PromptEntity;
import cn.alnora.update.entity.UpdateEntity;
import cn.alnora.update.widget.UpdateDialog;

/**
 * 以 DialogFragment 显示的应用更新提示，内容即 UpdateDialog，随所在页面的生命周期关闭
 */
public class AppUpdateDialogFragment extends DialogFragment {

    /**
     * Tag under which showDialog adds the fragment, so the same tag can find it in the
     * FragmentManager.
     */
    public static final String TAG = AppUpdateDialogFragment.class.getSimpleName();

    private static final String KEY_UPDATE_ENTITY = "key_update_entity";
    private static final String KEY_PROMPT_ENTITY = "key_prompt_entity";

    /**
     * 不能放进 arguments；页面重建后为 null，此时不再提示
     */
    private UpdateHandler updateHandler;

    /**
     * Entities go into the arguments so they survive recreation; the handler goes only into the
     * field, which recreation does not restore.
     */
    public static AppUpdateDialogFragment newInstance(@NonNull UpdateEntity updateEntity, @NonNull UpdateHandler updateHandler,
                                                      @NonNull PromptEntity promptEntity) {
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_UPDATE_ENTITY, updateEntity);
        args.putSerializable(KEY_PROMPT_ENTITY, promptEntity);
        fragment.setArguments(args);
        fragment.updateHandler = updateHandler;
        return fragment;
    }

    /**
     * 提示来自后台线程，页面可能已保存状态，所以允许状态丢失地提交
     */
    public void showDialog(@NonNull FragmentManager fragmentManager) {
        // 页面在等待期间已销毁时不再提示
        if (fragmentManager.isDestroyed()) {
            updateHandler.onPromptClosed();
            return;
        }
        // Added as a plain fragment transaction; the DialogFragment shows its dialog once it is
        // created.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has no handler, so it turns off its dialog and dismisses itself
        // right away; returning here also skips reading the arguments.
        if (updateHandler == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return;
        }
        // A forced update makes the prompt non-cancelable, so the back key and taps outside it do
        // not close it.
        setCancelable(!((UpdateEntity) requireArguments().getSerializable(KEY_UPDATE_ENTITY)).isForce());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The dialog is rebuilt from the arguments each time it is created and is given the same
        // handler the fragment holds.
        return new UpdateDialog(requireActivity(), (UpdateEntity) args.getSerializable(KEY_UPDATE_ENTITY),
                updateHandler, (PromptEntity) args.getSerializable(KEY_PROMPT_ENTITY));
    }
}
