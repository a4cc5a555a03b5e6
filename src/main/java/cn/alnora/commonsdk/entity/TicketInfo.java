/*
 * Login ticket response: service and granting tickets, permissions, user identity fields, ticket
 * expiry time and related links.
 */
package cn.alnora.commonsdk.entity;

import java.util.List;

public class TicketInfo {
    public String serviceTicket;
    public String grantingTicket;
    public String perms;
    /**
     * isCompleted and isSsoLogin are held as strings, not booleans.
     */
    public String isCompleted;
    public String openid;
    public String fullname;
    public String nickname;
    public String mobile;
    public String role;
    public String username;
    public String email;
    public String isSsoLogin;
    public String openidHash;
    public long tgtExpiredTime;
    public List<Links> links;

    public static class Links {
        public String href;
        public String rel;
    }
}
