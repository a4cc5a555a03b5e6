/*
 * Holds the email and mobile values returned by getSsoInfo.
 */
package cn.alnora.my.mvvm.model.entity;

import java.io.Serializable;

public class GetSsoInfoResult implements Serializable {

    public String email;
    public String mobile;
}
