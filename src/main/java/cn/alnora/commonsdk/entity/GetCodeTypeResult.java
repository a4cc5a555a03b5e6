/*
 * Captcha setup response: challenge and gt values, a new_captcha flag, a success code and related
 * links.
 */
package cn.alnora.commonsdk.entity;

import java.util.List;

public class GetCodeTypeResult {

    /**
     * challenge : <challenge>
     * gt : <gt>
     * new_captcha : false
     * success : 0
     */

    public String challenge;
    public String gt;
    public boolean new_captcha;
    public int success;
    public List<LinksBean> links;

    /**
     * Link pair of relation name and href.
     */
    public static class LinksBean {
        public String rel;
        public String href;
    }
}
