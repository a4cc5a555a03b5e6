/*
 * Constants for a modify screen: an extra key, two type values 0 and 1, request code 4001, and a
 * termId key.
 */
package cn.alnora.my.constants;

public final class ModifyTypes {

    public static final String MODIFY_TYPE_KEY = "my_modify_type";

    public static final int MODIFY_TYPE_FIRST = 0;

    public static final int MODIFY_TYPE_SECOND = 1;

    public static final int MODIFY_REQUEST_CODE = 4001;

    public static final String TERM_ID_KEY = "termId";
}
