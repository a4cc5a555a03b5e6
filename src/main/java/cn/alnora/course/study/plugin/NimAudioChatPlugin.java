/*
 * Bridges five web-page actions to the AudioChatManager singleton. Unknown actions return false.
 * None of the branches answer callbackContext here.
 */
package cn.alnora.course.study.plugin;

import cn.alnora.course.study.avchat.AudioChatManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NimAudioChatPlugin extends CordovaPlugin {
    private static final String TAG = "NimAudioChatPlugin";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("init")) {
            // The stored context is replaced only when none is stored or its callback id is not
            // the same as the new one's. Repeated init from one callback therefore keeps the
            // existing context.
            if (callbackContext != null && (AudioChatManager.getInstance().getCallbackContext() == null || AudioChatManager.getInstance().getCallbackContext().getCallbackId() != callbackContext.getCallbackId())) {
                AudioChatManager.getInstance().setCallbackContext(callbackContext);
            }
            AudioChatManager.getInstance().login();
            return true;
        } else if (action.equals("logout")) {
            AudioChatManager.getInstance().logout();
            return true;
        } else if (action.equals("joinChannel")) {
            // Arguments are [numeric id string, rtcChannelId, channelName]; for example
            // ["12345","abc","room"] gives 12345L. A non-numeric first argument makes
            // Long.parseLong throw out of execute.
            long ucRtcChannelId = Long.parseLong(args.getString(0));
            String rtcChannelId = args.getString(1);
            String channelName = args.getString(2);
            AudioChatManager.getInstance().joinChannel(ucRtcChannelId, rtcChannelId, channelName);
            return true;
        } else if (action.equals("leaveChannel")) {
            AudioChatManager.getInstance().leaveChannel();
            return true;
        } else if (action.equals("sendCustomSysMsg")) {
            AudioChatManager.getInstance().sendCustomMessage(args.getString(0), args.getString(1));
            return true;
        }
        return false;
    }
}
