/*
 * Argument check helper; checkNotNull hands its argument back so it can be used inline.
 */
package cn.alnora.lifecycle.util;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * The message is formatted only on failure.
     */
    public static <T> T checkNotNull(T reference, String messageFormat, Object... args) {
        if (reference == null) {
            throw new NullPointerException(String.format(messageFormat, args));
        }
        return reference;
    }
}
