/*
 * Opens the study task page for a resource by routing to host "cors", path "study_task", with the
 * resource's url passed as the webview_url string.
 */
package cn.alnora.classactivity.navigation;

import android.content.Context;

import cn.alnora.classactivity.data.model.ResourceFile;

import com.xiaojinzi.component.impl.Router;

/**
 * description： 打开学习任务页面
 **/
public class StudyTaskRouter {
    private static String label="a";
    public static void openStudyTask(Context mContext, ResourceFile mResourceFile) {
        Router.with(mContext)
                .host("cors")
                .path("study_task")
                .putString("webview_url",mResourceFile.url)
                .forward();
    }
}
