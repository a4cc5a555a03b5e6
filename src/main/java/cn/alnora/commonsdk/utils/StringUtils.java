/*
 * Stateless static helpers for strings: null-tolerant emptiness and length checks, one-decimal and
 * percent formatting, full-width/half-width conversion, first-letter case changes, uppercase MD5
 * hex digests, regex-based character removal, joining lists with the "、" separator, random
 * uppercase-alphanumeric codes, and masking of a user's phone, email or username. No fields are
 * shared. Each call builds its own DecimalFormat, Pattern, MessageDigest or Random, so the methods
 * can be called in any order. isEmpty backs the null and empty checks of the width converters, the
 * case converters and maskAccount.
 */
package cn.alnora.commonsdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import cn.alnora.commonsdk.entity.UserInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串类型辅助类
 */
public class StringUtils {

    /**
     * Throws even when reached through reflection, so the class is never instantiated.
     */
    private StringUtils() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * 判断是否为空
     *
     * @param s 字符串
     * @return {@code true}: 空<br/> {@code false}: 不为空
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * 获取长度，为null时返回0
     */
    public static int length2(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    /**
     * 格式化小数
     *
     * @param value 输入小数
     * @return 格式化后的结果
     */
    public static String formatDecimal(final Double value) {
        if (value == null) {
            return "";
        }
        // The "#.#" pattern keeps at most one fraction digit, drops trailing zeros and rounds
        // half-even, using the default locale's decimal separator: 2.0 → "2", 1.26 → "1.3".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(value);
    }

    /**
     * 格式化小数,若value为空则显示为 -
     *
     * @param value 输入小数
     * @return 格式化后的结果
     */
    public static String formatDecimalOrDash(final Double value) {
        if (value == null) {
            // Unlike formatDecimal, a null value shows as a dash placeholder instead of an empty
            // string.
            return "-";
        }
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(value);
    }

    /**
     * 从URI获取
     */
    public static String extractIdFromUri(String uri) {
        // Inputs shorter than 8 characters are rejected before parsing. The last path segment must
        // also have at least 8 characters, so cutting 3 leading and 5 trailing characters still
        // leaves a valid (possibly empty) range.
        if (!TextUtils.isEmpty(uri) && uri.length() >= 8) {
            String filePath = Uri.parse(uri).getLastPathSegment();
            if (filePath == null || filePath.length() < 8) {
                return "";
            }

            // 去掉前三位和后五位
            filePath = filePath.substring(3, filePath.length() - 5);

            // 截取到第一个不属于 A-Z、a-z、0-9、=、+、/ 的字符为止
            Matcher matcher = Pattern.compile("[^A-Za-z0-9=+/]").matcher(filePath);
            // Example: segment "00_Ab+9_x.json" (14 characters) is cut to substring(3, 9) =
            // "Ab+9_x". The first character outside the class is '_' at index 4, so the method
            // returns "Ab+9". With no such character, the whole cut string is returned.
            return matcher.find() ? filePath.substring(0, matcher.start()) : filePath;
        } else {
            return "";
        }

    }

    /**
     * 全角转半角
     */
    public static String toHalfWidth(String text) {
        if (isEmpty(text)) return text;
        char[] c = text.toCharArray();
        for (int i = 0, z = c.length; i < z; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (0xFF01 <= c[i] && c[i] <= 0xFF5e) {
                // Full-width forms U+FF01–U+FF5E map onto ASCII 0x21–0x7E by subtracting 0xFEE0,
                // e.g. U+FF21 → 0x41 'A'. The ideographic space U+3000 is handled separately above
                // because it lies outside that block.
                c[i] -= 0xFEE0;
            } else {
                c[i] = c[i];
            }
        }
        return new String(c);
    }


    /**
     * 半角转全角
     */
    public static String toFullWidth(String text) {
        if (isEmpty(text)) return text;
        char c[] = text.toCharArray();
        for (int i = 0, z = c.length; i < z; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if ('!' <= c[i] && c[i] <= '~') {
                // This is the inverse shift: ASCII '!'..'~' move up by 0xFEE0 into U+FF01–U+FF5E.
                // Other characters, including non-ASCII ones, are left unchanged.
                c[i] += 0xFEE0;
            } else {
                c[i] = c[i];
            }
        }
        return new String(c);
    }


    /**
     * 首字母大写
     *
     * @return 首字母大写
     */
    public static String capitalize(String text) {
        if (isEmpty(text))
            return text;
        char c = text.charAt(0);
        // Only the first char changes, e.g. "hello" → "Hello". When it is not lowercase, the same
        // string instance is returned.
        return (!Character.isLowerCase(c))
                ? text
                : new StringBuilder(text.length())
                .append((char) (c - 32))
                .append(text.substring(1))
                .toString();
    }

    /**
     * 判断字符串是否为null或全为空格(""也返回true)
     */
    public static boolean isBlank(String line) {
        // trim removes every char ≤ U+0020 at both ends, so "\t \n" also counts as blank.
        return line == null || line.trim().length() == 0;
    }

    /**
     * 首字母小写
     *
     * @return 首字母小写的字符串
     */
    public static String uncapitalize(String text) {
        if (isEmpty(text))
            return text;

        char c = text.charAt(0);
        // This mirrors capitalize, e.g. "Hello" → "hello". A first char that is not uppercase
        // returns the input unchanged.
        return (!Character.isUpperCase(c))
                ? text
                : new StringBuilder(text.length())
                .append((char) (c + 32))
                .append(text.substring(1))
                .toString();
    }

    /**
     * MD5 加密
     *
     * @param text 加密字串
     * @return 加密后的字符串
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException. getBytes uses the platform default charset,
            // so non-ASCII input hashes by that encoding.
            byte[] result = digest.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // The mask turns the signed byte into 0–255. Single-digit hex values get a leading
                // zero (0x0A → "0a"), so the 16 digest bytes always yield 32 characters, which are
                // uppercased at the end.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 provider exists; callers then get an empty string rather than
        // an exception.
        return "";
    }

    /**
     * 去除字符串中不在指定字符范围内的字符
     *
     * @param chars 如正则 <code>0-9a-zA-Z,.</code>
     * @param text  如 <code>16736tewtayt612%$@15%</code>
     * @return <code>&quot;16736tewtayt61215&quot;</code>
     */
    public static String removeCharsExcept(String chars, String text) {
        // chars is inserted unescaped inside a regex character class, so it is read as class
        // syntax: ranges like a-z work, and characters such as ']' or '\' change the pattern. The
        // result is also trimmed.
        return Pattern.compile("[^" + chars + "]")
                .matcher(text)
                .replaceAll("")
                .trim();
    }

    /**
     * 去除字符串中某些正则表达式的字符
     */
    public static String removeRegex(String regex, String str) {
        // Every match is removed, then the result is trimmed, so whitespace left at the ends after
        // removal also disappears.
        Matcher astr = Pattern.compile(regex).matcher(str);
        return astr.replaceAll("").trim();
    }

    /**
     * Joins with "、" between elements and none after the last; a null or empty list gives "".
     * Example: [1, "b", 2.5] → "1、b、2.5". Non-last elements go through string concatenation, and
     * the last through toString().
     */
    public static String joinObjects(List temp) {
        StringBuffer buffer = new StringBuffer();
        if (temp == null || temp.size() == 0) {
            return buffer.toString();
        }
        for (int i = 0; i < temp.size(); i++) {
            if (i == temp.size() - 1) {
                buffer.append(temp.get(i).toString());
            } else {
                buffer.append(temp.get(i) + "、");
            }
        }
        return buffer.toString();
    }

    /**
     * Same joining as joinObjects but for strings; a null element is appended as the text "null".
     */
    public static String joinStrings(List<String> temp) {
        StringBuffer buffer = new StringBuffer();
        if (temp == null || temp.size() == 0) {
            return buffer.toString();
        }
        for (int i = 0; i < temp.size(); i++) {
            if (i == temp.size() - 1) {
                buffer.append(temp.get(i));
            } else {
                buffer.append(temp.get(i) + "、");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns true when at least one argument is null or empty. Every argument is checked without
     * stopping early, and a call with no arguments returns false.
     */
    public static boolean anyEmpty(String... attributes) {
        boolean error = false;
        for (String attribute : attributes) {
            if (TextUtils.isEmpty(attribute)) {
                error = true;
            }
        }
        return error;
    }


    /**
     * 格式化小数
     *
     * @param value 输入小数
     * @return 格式化后的结果
     */
    public static String formatDecimalValue(final Double value) {
        if (value == null) {
            return "";
        }
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(value);
    }

    /**
     * 格式化十分位
     *
     * @return 保留一位小数
     */
    public static String formatTenths(int value) {
        // The last digit is rounded half-up before dropping it, then the result is shown in
        // tenths. Example: 1234 → 1234 → 123 → "12.3". For 1995 → 2000 → 200, 200 % 10 == 0, so it
        // prints "20". Negative values are only truncated toward zero, e.g. -15 → -1 → "-0.1".
        int v = value % 10 >= 5 ? value + 5 : value;
        v = v / 10;
        return v % 10 == 0 ? String.valueOf(v / 10) : String.valueOf(v / 10F);
    }

    /**
     * 格式化小数
     *
     * @param value 输入小数
     * @return 格式化后的结果
     */
    public static String formatFloat(final Float value) {
        if (value == null) {
            return "";
        }
        // This uses the same "#.#" pattern as formatDecimal but accepts a Float.
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(value);
    }

    /**
     * 格式化百分比,小数点后不显示
     *
     * @param value 输入小数
     * @return 格式化后的结果
     */
    public static String formatPercent(final Double value) {
        if (value == null) {
            return "";
        }
        // The value is taken as already being a percentage (no ×100) and rounded half-even to an
        // integer: 12.5 → "12%", 13.5 → "14%".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(value) + "%";
    }

    /**
     * 获取指定长度的所有大写字母和数字的随机字符串
     *
     * @param i 随机字符串长度
     * @return 返回随机字符串
     */
    public static String randomString(int i) {
        // A new Random is created per call. Each character is drawn uniformly from the 36 listed
        // characters, and a length of zero or less gives "".
        Random ran = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i1 = 0; i1 < i; i1++) {
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(ran.nextInt(36)));
        }
        return sb.toString();
    }


    /**
     * 帐号脱敏
     */
    public static String maskAccount(UserInfo user) {
        // The source is chosen by priority: phone if non-empty, else email, else username; the
        // username is returned unmasked.
        if (user == null) return "";
        String accountShow = user.phone;
        if (isEmpty(accountShow)) {
            // 邮箱
            accountShow = user.email;
            if (isEmpty(accountShow)) {
                // 登录名
                accountShow = user.username;
            } else {
                // @前部分超过3位，则保留前两位和最后一位，其余打上*
                String split = accountShow.split("@")[0];
                if (split.length() > 3) {
                    StringBuilder builder = new StringBuilder(accountShow);
                    for (int i = 0; i < split.length(); i++) {
                        if (i > 1 && i != split.length() - 1) {
                            builder.setCharAt(i, '*');
                        }
                    }
                    accountShow = builder.toString();
                }
            }
        } else {
            // 手机号第4到7位打上*
            accountShow = accountShow.substring(0, 3) + "****" + accountShow.substring(7);
        }
        return accountShow;
    }

    /**
     * 拼合几个可能为空的item时，将其中为空的转换成空字符串。
     *
     * @param source 源字符串
     * @return 非空字符串
     */
    public static String nullToEmpty(String source) {
        if (source == null) {
            return "";
        }
        return source;
    }

    public interface StringGetter<T> {
        String getString(T t);
    }
}
