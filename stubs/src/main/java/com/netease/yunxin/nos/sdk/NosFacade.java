/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.sdk;

/** Entry point of the uploader. */
public class NosFacade {
    private static final NosComponent COMPONENT = new NosComponent();

    public static NosComponent getNosComponent() {
        return COMPONENT;
    }
}
