/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the action run after a navigation has started the target activity.
 */
package com.xiaojinzi.component.support;

@FunctionalInterface
public interface Action {
    void run();
}
