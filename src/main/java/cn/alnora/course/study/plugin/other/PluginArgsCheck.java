/*
 * Validates Cordova plugin inputs and reports any failure to the caller itself as a JSON error.
 * Each check returns true when it has already sent that error, so the plugin should stop handling
 * the call. False means nothing was sent.
 */
package cn.alnora.course.study.plugin.other;

import com.google.gson.Gson;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.room.database.AppDataBase;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.study.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class PluginArgsCheck {

    public static final int PLUGIN_CHECK_ARGS_FAIL = -7;

    public static final int PLUGIN_DATA_BASE_NULL = -8;

    // 参数检查
    public static boolean checkArgs(CallbackContext callbackContext, String... args) {

        // The whole varargs array is judged at once by StringUtils.anyEmpty. When that is true,
        // the caller gets an ERROR result whose Gson-built body has the form
        // {"code":-7,"msg":...}.
        boolean fail = StringUtils.anyEmpty(args);

        if (fail) {
            PluginErrorMessage errorMessage = new PluginErrorMessage();
            errorMessage.code = PLUGIN_CHECK_ARGS_FAIL;
            errorMessage.msg = UiUtils.getStringById(R.string.cors_plugin_check_args_fail);
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage),true);
            callbackContext.sendPluginResult(result);
            return true;
        }
        return false;
    }

    // 数据库是否为null
    public static boolean checkDataBase(CallbackContext callbackContext,AppDataBase dataBase) {

        // Same reporting pattern as checkArgs, but the trigger is a null AppDataBase, and the code
        // sent is -8.
        boolean isNull = (dataBase) ==null;

        if(isNull) {
            PluginErrorMessage errorMessage = new PluginErrorMessage();
            errorMessage.code = PLUGIN_DATA_BASE_NULL;
            errorMessage.msg = UiUtils.getStringById(R.string.cors_plugin_http_error_database_empty);
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage),true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        return false;
    }
}
