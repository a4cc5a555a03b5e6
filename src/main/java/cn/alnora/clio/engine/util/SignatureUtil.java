/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and spells the 20-byte digest as 40 lowercase hex
 * characters.
 */
package cn.alnora.clio.engine.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 鉴权签名：对原文做 SHA-1，输出小写十六进制.
 */
public class SignatureUtil {

    /**
     * @return 签名，原文为空或摘要失败时返回 null
     */
    public static String sign(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(raw.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, masked so negative bytes do not sign-extend: byte -1 gives 15
                // and 15, so "ff"; byte 10 gives "0a", keeping its leading zero.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
