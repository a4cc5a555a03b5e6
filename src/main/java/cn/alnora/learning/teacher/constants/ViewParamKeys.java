/*
 * Defines snake_case key strings for view parameters, kept distinct from the camelCase keys in
 * RequestParamKeys; a writer and a reader must use the same constant, so renaming a value breaks
 * any lookup of a value stored under the old one.
 */
package cn.alnora.learning.teacher.constants;

/**
 * 视图参数 key 常量
 */
public final class ViewParamKeys {
    public static final String TARGET_TYPE = "target_type";
    public static final String TASK_STATUS = "task_status";
    public static final String STATISTIC_RULE_TYPE = "statistic_rule_type";
    public static final String STUDY_MYSELF_TYPE = "study_myself_type";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String TARGET_LIST = "target_list";
    public static final String CLASS_NAME = "class_name";
    public static final String CURRENT_TERM = "current_term";
    public static final String TASK_INFO = "task_info";
    public static final String TASK_SETTING_TYPE = "task_setting_type";
    public static final String FRAGMENT_INDEX = "fragment_index";
    public static final String IS_HAVE_AVAILABLE_TERM = "is_have_available_term";
    public static final String READ_ONLY = "read_only";
}
