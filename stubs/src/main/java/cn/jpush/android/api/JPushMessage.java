/* Stand-in for the JPush SDK (served by no registry here): only what the app calls. */
package cn.jpush.android.api;

/** The result of a tag / alias / mobile-number operation; the app only passes it on. */
public class JPushMessage {
}
