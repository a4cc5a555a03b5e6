/*
 * Pairs a result string with the server time value from an auth-code response.
 */
package cn.alnora.commonsdk.entity;

public class AuthCode {
    public long server_time;
    public String result;
}
