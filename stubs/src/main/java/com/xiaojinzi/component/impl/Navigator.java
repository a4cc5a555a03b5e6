/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * one navigation, built by Router.with(..) and run by forward().
 *
 * forward() looks up "host/path" in RouterCenter and starts the target activity with the extras
 * and flags: startActivityForResult when a request code is given and the context is (or wraps) an
 * Activity; FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. Then it runs the
 * afterStartAction. An unknown route, a repeat (see Router) or a failed start starts nothing (or
 * nothing more), runs no afterStartAction and is logged.
 */
package com.xiaojinzi.component.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaojinzi.component.Component;
import com.xiaojinzi.component.Config;
import com.xiaojinzi.component.bean.RouterBean;
import com.xiaojinzi.component.support.Action;
import com.xiaojinzi.component.support.ActivityStack;

import java.io.Serializable;

public class Navigator {
    private static final String TAG = RouterCenter.TAG;

    private final Context context;
    private String host;
    private String path;
    private final Bundle extras = new Bundle();
    private Integer requestCode;
    private int intentFlags;
    private Action afterStartAction;

    Navigator(Context context) {
        this.context = context;
    }

    public Navigator host(String host) {
        this.host = host;
        return this;
    }

    public Navigator path(String path) {
        this.path = path;
        return this;
    }

    public Navigator putString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Navigator putInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Navigator putLong(String key, long value) {
        extras.putLong(key, value);
        return this;
    }

    public Navigator putBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Navigator putSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public Navigator requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Navigator addIntentFlags(int... flags) {
        if (flags != null) {
            for (int flag : flags) {
                intentFlags |= flag;
            }
        }
        return this;
    }

    public Navigator afterStartAction(Action action) {
        this.afterStartAction = action;
        return this;
    }

    public void forward() {
        String key = host + "/" + path;
        RouterBean bean = RouterCenter.getInstance().getRouterBean(host, path);
        if (bean == null || bean.getTargetClass() == null) {
            Log.w(TAG, "no route \"" + key + "\": nothing started");
            return;
        }
        Class<?> target = bean.getTargetClass();
        if (!Activity.class.isAssignableFrom(target)) {
            Log.w(TAG, "route \"" + key + "\" targets " + target.getName() + ", not an Activity: nothing started");
            return;
        }
        Context from = context != null ? context : ActivityStack.getCurrentContext();
        if (from == null) {
            Log.w(TAG, "no context to start \"" + key + "\" from: nothing started");
            return;
        }
        if (Router.isRepeat(key)) {
            Log.w(TAG, "route \"" + key + "\" repeated within the repeat-check duration: rejected");
            return;
        }

        Intent intent = new Intent(from, target);
        intent.putExtras(extras);
        intent.addFlags(intentFlags);
        Activity activity = findActivity(from);
        try {
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Config config = Component.getConfig();
                if (config != null && config.isTipWhenUseApplication()) {
                    Log.w(TAG, "route \"" + key + "\" started from a non-Activity context, in a new task"
                            + (requestCode != null ? "; requestCode " + requestCode + " ignored" : ""));
                }
                from.startActivity(intent);
            } else if (requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "route \"" + key + "\": cannot start " + target.getName() + ": " + e.getMessage());
            return;
        }
        Router.started(key);
        if (afterStartAction != null) {
            afterStartAction.run();
        }
    }

    /**
     * The Activity that context is or wraps, else null.
     */
    private static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        return null;
    }
}
