/*
 * Produces a random UUID as a lowercase, hyphenated string.
 */
package cn.alnora.clio.engine.util;

import java.util.UUID;

public class UuidUtil {

    private static final String LOCAL_UUID_KEY = "engine_local_uuid";

    public static String randomUuid() {
        return UUID.randomUUID().toString().toLowerCase();
    }

}
