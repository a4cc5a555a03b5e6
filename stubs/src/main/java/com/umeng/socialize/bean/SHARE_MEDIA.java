/* Stand-in for the Umeng share SDK (served by no registry here): only what the app calls. */
package com.umeng.socialize.bean;

/** The share platforms the app offers: the word the share board shows, the app taking the share. */
public enum SHARE_MEDIA {
    QQ("QQ", "com.tencent.mobileqq"), QZONE("QQ空间", "com.tencent.mobileqq"),
    WEIXIN("微信", "com.tencent.mm"), WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm");

    public final String showWord;
    public final String packageName;

    SHARE_MEDIA(String showWord, String packageName) {
        this.showWord = showWord;
        this.packageName = packageName;
    }
}
