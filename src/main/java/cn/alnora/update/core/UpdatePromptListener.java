/*
 * An implementation must end by calling onPromptClosed or startDownload; otherwise UpdateManager
 * keeps reporting that an update is in progress.
 */
package cn.alnora.update.core;

import androidx.annotation.NonNull;

import cn.alnora.update.entity.PromptEntity;
import cn.alnora.update.entity.UpdateEntity;

/**
 * 弹出更新提示，在主线程调用；提示里的操作（下载、忽略、关闭）交给 updateHandler。
 */
public interface UpdatePromptListener {

    void showPrompt(@NonNull UpdateEntity updateEntity, @NonNull UpdateHandler updateHandler, @NonNull PromptEntity promptEntity);
}
