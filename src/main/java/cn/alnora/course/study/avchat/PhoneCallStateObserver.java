/*
 * Turns telephony call-state strings into a CallState and stops the audio chat while a call is
 * ringing or off-hook. onCallStateChanged records the phase for the next event, writes
 * AudioChatManager.phoneCallState, and calls into JavaScript through UCFooPlugin on idle or
 * ringing. notifyStateChanged then leaves the audio channel for any state other than idle. It is a
 * lazily created singleton held by InstanceHolder.
 */
package cn.alnora.course.study.avchat;

import android.telephony.TelephonyManager;
import android.util.Log;

import cn.alnora.course.study.plugin.UCFooPlugin;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallStateObserver {
    private final String TAG = "PhoneCallStateObserver";

    public enum CallState {
        IDLE, INCOMING_CALL, DIALING_OUT, DIALING_IN
    }

    private static class InstanceHolder {
        public final static PhoneCallStateObserver INSTANCE = new PhoneCallStateObserver();
    }

    /**
     * InstanceHolder is loaded on the first call, so the instance is created lazily without any
     * locking.
     */
    public static PhoneCallStateObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void onCallStateChanged(String state) {
        /**
         * 通话状态有三个：
         * EXTRA_STATE_RINGING 来电响铃
         * EXTRA_STATE_OFFHOOK 取消挂断(或通话)
         * EXTRA_STATE_IDLE 自由状态
         */
        Log.i(TAG, "onCallStateChanged, now state =" + state);
        // Reset first, so an unrecognised state string ends as IDLE and leaves no channel.
        this.state = CallState.IDLE;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            //闲置    //当手机处于等待接电话或者 通话结束后应该是这样
            AudioChatManager.phoneCallState = 2;
            callPhase = 0;
            this.state = CallState.IDLE;
            UCFooPlugin.callJS("onResumeByPhone");
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            //来电话   //等待接电话应该是这样
            AudioChatManager.phoneCallState = 1;
            callPhase = 1;
            this.state = CallState.INCOMING_CALL;
            UCFooPlugin.callJS("onPauseByPhone");
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            AudioChatManager.phoneCallState = 1;
            // Off-hook right after idle is an outgoing call, while off-hook right after ringing is
            // an answered call.
            int prePhase = callPhase;
            callPhase = 2;
            //摘机(接起电话或去电话)
            if (prePhase == 0) {
                this.state = CallState.DIALING_OUT;
                //去电话
            } else if (prePhase == 1) {
                this.state = CallState.DIALING_IN;
                //接起电话
            }
        }
        notifyStateChanged();
    }

    /**
     * Observers registered through observeAutoHangUp; the list starts with capacity 1.
     */
    private List<Observer<Integer>> observers;

    private int callPhase = CALL_PHASE_NONE;
    private final static int CALL_PHASE_NONE = 0;
    private final static int CALL_PHASE_RINGING = 1;
    private final static int CALL_PHASE_HOOK_OFF = 2;
    private CallState state = CallState.IDLE;

    public void notifyStateChanged() {
        Log.i(TAG, "notify phone state changed, state=" + state.name());
        if (state != CallState.IDLE) {
            AudioChatManager.getInstance().leaveChannel();
        }
    }

    private PhoneCallStateObserver() {
        observers = new ArrayList<>(1);
    }

    public CallState getState() {
        return state;
    }

    /**
     * Iterates over a copy so an observer that registers or unregisters during onEvent cannot
     * disturb the loop; a null or empty list does nothing.
     */
    private <T> void notifyObservers(List<Observer<T>> observers, T observable) {
        if (observers == null || observers.isEmpty()) {
            return;
        }
        List<Observer<T>> snapshotList = new ArrayList<>(observers.size());
        snapshotList.addAll(observers);
        for (Observer<T> observer : snapshotList) {
            observer.onEvent(observable);
        }
    }

    /**
     * A null list or observer is ignored. Duplicates are not checked, so adding one observer twice
     * stores it twice and each remove drops a single copy.
     */
    private <T> void updateObservers(List<Observer<T>> observers, Observer<T> observable, boolean add) {
        if (observers == null || observable == null) {
            return;
        }

        if (add) {
            observers.add(observable);
        } else {
            observers.remove(observable);
        }
    }

    public void observeAutoHangUp(Observer<Integer> observer, boolean register) {
        Log.i(TAG, "observeAutoHangUpForLocalPhone->" + observer + "#" + register);
        updateObservers(observers, observer, register);
    }
}
