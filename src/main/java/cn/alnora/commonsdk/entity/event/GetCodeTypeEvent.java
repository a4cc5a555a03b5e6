/*
 * Event tagged with a page, one of four int constants numbered 1 to 4, plus optional challenge
 * fields. The one-argument constructor leaves gt3 and new_captcha false and challenge and gt null.
 */
package cn.alnora.commonsdk.entity.event;

public class GetCodeTypeEvent {

    public static final int PAGE_REGISTER = 1;
    public static final int PAGE_LOGIN = 2;
    public static final int PAGE_FORGET_PWD = 3;
    public static final int PAGE_EDIT_MAIL = 4;

    public int page;


    public boolean gt3;
    public String challenge;
    public String gt;
    public boolean new_captcha;



    public GetCodeTypeEvent(int page) {
        this.page = page;
    }

    public GetCodeTypeEvent(int page, boolean gt3, String challenge, String gt, boolean new_captcha) {
        this.page = page;
        this.gt3 = gt3;
        this.challenge = challenge;
        this.gt = gt;
        this.new_captcha = new_captcha;
    }
}
