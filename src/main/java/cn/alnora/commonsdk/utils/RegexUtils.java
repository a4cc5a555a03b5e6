/*
 * Validates user input against fixed patterns through isMatch, which compiles the pattern on each
 * call and needs the whole input to match. isLegal instead walks the text one code point at a time
 * and rejects pictographs and control characters.
 */
package cn.alnora.commonsdk.utils;

import java.util.regex.Pattern;

/**
 * Checks of what users type: phone numbers, e-mail addresses, names, passwords and free text.
 */
public final class RegexUtils {
    /** Mainland mobile numbers: 11 digits starting with 13 to 19. */
    private static final String MOBILE = "^1[3-9]\\d{9}$";
    private static final String EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";
    /** 6 to 20 visible ASCII characters with at least one letter and one digit. */
    private static final String PASSWORD = "^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,20}$";
    /** 1 to 16 Chinese characters, letters, digits or underscores. */
    private static final String NICKNAME = "^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}$";
    /** 2 to 20 Chinese characters or letters; the middle dot and spaces of compound names too. */
    private static final String REAL_NAME = "^[\\u4e00-\\u9fa5A-Za-z][\\u4e00-\\u9fa5A-Za-z· ]{0,18}[\\u4e00-\\u9fa5A-Za-z]$";
    /** A school's student or staff number: 1 to 32 letters or digits. */
    private static final String BINDING_NUMBER = "^[A-Za-z0-9]{1,32}$";

    private RegexUtils() {
    }

    /**
     * Whether the whole input matches the regular expression; null input never matches.
     */
    public static boolean isMatch(String regex, CharSequence input) {
        // Pattern.matches already needs the entire input to match, so the ^ and $ in the patterns
        // change nothing here.
        return input != null && Pattern.matches(regex, input);
    }

    public static boolean isMobile(String input) {
        return isMatch(MOBILE, input);
    }

    public static boolean isEmail(String input) {
        return isMatch(EMAIL, input);
    }

    public static boolean isValidPassword(String input) {
        return isMatch(PASSWORD, input);
    }

    public static boolean isValidNickname(String input) {
        return isMatch(NICKNAME, input);
    }

    public static boolean isValidRealName(String input) {
        return isMatch(REAL_NAME, input);
    }

    public static boolean isValidBindingNumber(String input) {
        return isMatch(BINDING_NUMBER, input);
    }

    /**
     * Free text the server accepts: no emoji or other pictographs (characters outside the basic
     * plane, the symbol and dingbat blocks, variation selectors) and no control characters but
     * line breaks and tabs. Empty text is legal.
     */
    public static boolean isLegal(String input) {
        if (input == null) {
            // Null passes here, unlike isMatch, where null never matches.
            return true;
        }
        // Stepping by code point tests a surrogate pair as one character above 0xFFFF instead of
        // as two halves.
        for (int i = 0; i < input.length(); ) {
            int c = input.codePointAt(i);
            i += Character.charCount(c);
            boolean pictograph = c > 0xFFFF || (c >= 0x2600 && c <= 0x27BF)
                    || (c >= 0xFE00 && c <= 0xFE0F) || c == 0x200D || c == 0x20E3;
            // Example: "a\tb" passes, while text holding the bell character 0x07 fails.
            boolean control = Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t';
            if (pictograph || control) {
                return false;
            }
        }
        return true;
    }
}
