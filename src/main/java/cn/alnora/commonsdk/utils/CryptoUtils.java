/*
 * Computes HMAC-based one-time codes and does AES/CBC encryption with hex-encoded keys.
 * generateOtp turns the hex secret and counter into bytes through toUnsignedBytes, signs the
 * counter with hmacRaw and truncates the hash to a fixed number of decimal digits; the three
 * wrappers only choose the Mac algorithm. encryptAes and decryptAes share one fixed IV and parse
 * their key with hexToBytes, while bytesToHex turns bytes back into uppercase hex.
 */
package cn.alnora.commonsdk.utils;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Key bytes are used as given. A missing algorithm or a bad key is rethrown unchecked as
     * UndeclaredThrowableException, so OTP callers see a runtime exception.
     */
    private static byte[] hmacRaw(String algorithm, byte[] keyBytes, byte[] text) {
        try {
            Mac hmac;
            hmac = Mac.getInstance(algorithm);
            SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
            hmac.init(macKey);
            return hmac.doFinal(text);
        } catch (GeneralSecurityException gse) {
            throw new UndeclaredThrowableException(gse);
        }
    }

    public static String generateOtpSha256(String secret, String movingFactor, String codeDigits){
        return generateOtp(secret,movingFactor,codeDigits,"HmacSHA256");
    }

    public static String generateOtpSha512(String secret, String movingFactor, String codeDigits){
        return generateOtp(secret,movingFactor,codeDigits,"HmacSHA512");
    }

    public static String generateOtpSha1(String secret, String movingFactor, String codeDigits){
        return generateOtp(secret,movingFactor,codeDigits,"HmacSHA1");
    }

    public static String generateOtp(String secret, String movingFactor, String codeDigits, String algorithm){
        long code;
        String result;
        // Integer.decode also accepts 0x, # and leading-zero octal forms; the digit count must be
        // 0 to 8 to index DIGIT_MODULI, or ArrayIndexOutOfBoundsException is thrown.
        int code_digits = Integer.decode(codeDigits).intValue();
        // Left-pads the counter with zeros to 16 hex digits, that is 8 bytes, so 1 becomes
        // 0000000000000001; longer values are kept as they are.
        for (; movingFactor.length() < 16; movingFactor = "0" + movingFactor) {
        }
        byte challenge[] = toUnsignedBytes(movingFactor);
        byte secretBytes[] = toUnsignedBytes(secret);
        byte hash[] = hmacRaw(algorithm,
                secretBytes,
                challenge);
        // The low nibble of the last hash byte picks an offset from 0 to 15, and four bytes from
        // there form a 31-bit value because 0x7f clears the top bit; with 20-byte SHA-1 output the
        // last index read is at most 18.
        int offset = hash[hash.length - 1] & 0xf;
        code = ((long) (hash[offset] & 0x7f) << 24 | (long) ((hash[offset + 1] & 0xff) << 16) | (long) ((hash[offset + 2] & 0xff) << 8) | (long) (hash[offset + 3] & 0xff)) % (long)DIGIT_MODULI[code_digits];
        // Left-pads with zeros to exactly code_digits characters, so 1234 with 6 digits becomes
        // 001234.
        for (result = Long.toString(code); result.length() < code_digits; result = "0" + result) {
        }
        return result;
    }

    /**
     * 解密函数
     *
     * @param cryptData 解密数据
     * @param password  密码
     * @return 解密后的数据
     */
    public static byte[] decryptAes(byte[] cryptData, String password) {
        try {
            // password is a hex key, so 32 hex characters give a 16-byte key. Any failure, such as
            // a wrong key length, bad padding or an empty password for which hexToBytes returns
            // null, prints the stack trace and yields null.
            byte[] secretKeyBytes = hexToBytes(password);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(AES_IV);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

            return cipher.doFinal(cryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密函数
     *
     * @param hexCryptDataString 解密数据
     * @param password  密码
     * @return 解密后的数据
     */
    public static byte[] decryptAesHex(String hexCryptDataString, String password) {
        // hexToBytes runs outside decryptAes's try block, so a non-hex ciphertext string throws
        // NumberFormatException to the caller instead of returning null.
        byte[] cryptData = hexToBytes(hexCryptDataString);
        return decryptAes(cryptData, password);
    }

    /**
     * 加密函数
     *
     * @param plainText 明文
     * @param password  十六进制形式的密码
     * @return 加密后的数据，失败时返回 null
     */
    public static byte[] encryptAes(String plainText, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] secretKeyBytes = hexToBytes(password);

            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(AES_IV);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            // getBytes without a charset uses the platform default, so the decrypted bytes must be
            // decoded with the same charset.
            byte[] encryptedData = cipher.doFinal(plainText.getBytes());
            return encryptedData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将传进来的String 通过Hex解析成字节（大数字形式）
     */
    private static byte[] toUnsignedBytes(String s) {
        // The 10 prefix keeps the number positive and keeps leading zero bytes: 00ff becomes
        // 0x1000ff with bytes 10 00 ff, and dropping the first byte leaves 00 ff. An odd-length
        // string comes out as if left-padded with one 0.
        String negativeBigInt = "10" + s;
        byte signedBytes[] = new BigInteger(negativeBigInt, 16).toByteArray();
        byte unsignedBytes[] = new byte[signedBytes.length - 1];
        System.arraycopy(signedBytes, 1, unsignedBytes, 0, unsignedBytes.length);
        return unsignedBytes;
    }

    /**
     * Index n holds 10 to the power n, the modulus that limits the code to n decimal digits.
     */
    private static final int DIGIT_MODULI[] = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    /*
     * 根据字符串生成byte数组
     */
    public static byte[] hexToBytes(String hexString) {
        // Empty input returns null. An odd length drops the final character, so abc gives the
        // single byte 0xab, and a non-hex character throws NumberFormatException.
        if (hexString.length() < 1)
            return null;
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int high = Integer.parseInt(hexString.substring(
                    i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexString.substring(
                    i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    // 加密、解密向量。AES是16Byte。
    private static final byte[] AES_IV = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10};


    /**
     * 字节数组转十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder md5StrBuff = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0..255 makes negative bytes print as two digits; a one-digit value gets a
            // leading 0, so 0x0a gives 0A.
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & bytes[i]).toUpperCase());
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]).toUpperCase());
            }
        }

        return md5StrBuff.toString();
    }
}
