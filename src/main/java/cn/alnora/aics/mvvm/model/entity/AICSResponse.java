/*
 * Serializable generic reply envelope pairing a status code and message with a typed payload.
 */
package cn.alnora.aics.mvvm.model.entity;

import java.io.Serializable;

public class AICSResponse<T> implements Serializable {

    public int code;

    public String msg;

    public T value;

}
