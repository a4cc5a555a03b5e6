/*
 * Exposes a namespaced key-value store on a Room table to the web layer. Each action joins a space
 * and a key by plain concatenation into one table key, so space "ab" with key "c" and space "a"
 * with key "bc" reach the same row "abc". saveData inserts, loadData reads and removeData deletes.
 * Success replies OK with an empty string or the stored value. Failure replies ERROR with a
 * Gson-serialised PluginErrorMessage holding one of the three codes and a localised message.
 */
package cn.alnora.course.study.plugin;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.room.database.AppDataBase;
import cn.alnora.commonsdk.room.table.LocalMap;
import cn.alnora.course.study.R;
import cn.alnora.course.study.plugin.other.PluginArgsCheck;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;

import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地键值库-插件
 */
@SuppressWarnings("unused")
public class UCKVStoragePlugin extends CordovaPlugin {

    private static final String TAG = UCKVStoragePlugin.class.getSimpleName();

    /**
     * 保存数据失败
     */
    private final static int SAVE_DATA_FAIL = 0;
    /**
     * 加载数据失败
     */
    private final static int LOAD_DATA_FAIL = 1;
    /**
     * 移除数据失败
     */
    private final static int REMOVE_DATA_FAIL = 2;

    /**
     * Unknown actions return false; every handled action returns true, including when a check has
     * already answered the callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LogUtils.debugWithTag(TAG, " storage action: " + action + "  args length: " + args.length());

        // The database is fetched through AppDataBase.getInstance on each call; checkDataBase
        // returns true once it has answered the callback, and execute then stops.
        AppDataBase dataBase = AppDataBase.getInstance(AppContextHolder.getContext());

        //检验数据库
        if (PluginArgsCheck.checkDataBase(callbackContext, dataBase))
            return true;

        switch (action) {
            case "saveData":
                //1.space 2.key 3.value 三个参数，保存键值到本地
                String saveData1 = args.getString(0);
                // args.getString throws JSONException for a missing index, and that exception
                // leaves execute. The third argument, held in saveKey, is the value to store.
                String saveData2 = args.getString(1);
                String saveKey = args.getString(2);
                //检验参数
                if (PluginArgsCheck.checkArgs(callbackContext, saveData1, saveData2, saveKey))
                    return true;
                LogUtils.verboseWithTag(TAG, " space : " + saveData1 + "  key : " + saveData2 + "  value : " + saveKey);
                long data;
                // The literal value "undefined" deletes the key instead of storing it. The delete
                // count decides the result.
                if (saveKey.equals("undefined")) {
                    //删除操作
                    String targetKey = saveData1 + saveData2;
                    // The row key is space plus key, built the same way as in loadData and
                    // removeData.
                    data = dataBase.localMapDao().deleteByKey(targetKey);
                    LogUtils.debugWithTag(TAG, "  save data delete is succeed : " + data);
                    // A delete that removes no row is answered through the failure branch below.
                } else {
                    //保存操作
                    LocalMap localMap = new LocalMap();
                    localMap.setKey(saveData1 + saveData2);
                    localMap.setValue(saveKey);
                    // A positive returned row id counts as a successful save.
                    data = dataBase.localMapDao().insert(localMap);
                    LogUtils.debugWithTag(TAG, "  save data insert is succeed : " + data);
                }

                // data holds either a delete count or an insert row id, and both are judged by the
                // same > 0 test.
                if (data > 0) {
                    //保存成功
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                } else {
                    //保存失败
                    PluginErrorMessage e = new PluginErrorMessage();
                    e.code = SAVE_DATA_FAIL;
                    e.msg = cordova.getActivity().getString(R.string.cors_plugin_storage_error_save_fail);
                    // The error body is PluginErrorMessage as Gson JSON, e.g. code 0 with the
                    // save-failure text.
                    callbackContext.sendPluginResult(
                            new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(e)));
                }
                break;
            case "loadData":
                //1.space 2.key 两个参数，读取键值
                String loadData1 = args.getString(0);
                String loadKey = args.getString(1);
                LogUtils.verboseWithTag(TAG, " space : " + loadData1 + "  key : " + loadKey);
                //检验参数
                if (PluginArgsCheck.checkArgs(callbackContext, loadData1, loadKey))
                    return true;
                //读取键值
                LocalMap map = dataBase.localMapDao().selectByKey(loadData1 + loadKey);
                // A missing row yields LOAD_DATA_FAIL; a found row returns its stored value string
                // as is.
                LogUtils.debugWithTag(TAG, " load data map is null" + (map == null ? "null" : map.getKey()));
                if (null != map) {
                    //返回数据
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, map.getValue()));
                } else {
                    //返回异常
                    PluginErrorMessage e = new PluginErrorMessage();
                    e.code = LOAD_DATA_FAIL;
                    e.msg = cordova.getActivity().getString(R.string.cors_plugin_storage_error_load_data_null);
                    callbackContext.sendPluginResult(
                            new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(e)));
                }
                break;
            case "removeData":
                //1.space 2.key 两个参数，移除键值
                String removeData1 = args.getString(0);
                String removeKey = args.getString(1);
                //检验参数
                if (PluginArgsCheck.checkArgs(callbackContext, removeData1, removeKey))
                    return true;
                LogUtils.verboseWithTag(TAG, " space : " + removeData1 + "  key : " + removeKey);
                // Success needs at least one deleted row, so removing a key that is absent reports
                // REMOVE_DATA_FAIL.
                if (dataBase.localMapDao().deleteByKey(removeData1 + removeKey) > 0) {
                    //删除成功
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                } else {
                    //删除失败
                    PluginErrorMessage e = new PluginErrorMessage();
                    e.code = REMOVE_DATA_FAIL;
                    e.msg = cordova.getActivity().getString(R.string.cors_plugin_storage_error_remove_data_fail);
                    callbackContext.sendPluginResult(
                            new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(e)));
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Returning null gives no opinion, leaving the decision to other plugins and the default
     * policy.
     */
    @Override
    public Boolean shouldAllowRequest(String url) {
        //true表示允许，false表示不允许
        return null;
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        //true表示允许，false表示不允许
        return null;
    }
}
