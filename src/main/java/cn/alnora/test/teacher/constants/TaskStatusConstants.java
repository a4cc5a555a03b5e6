/*
 * Holds an integer code, a key string and a display text tied to task status.
 */
package cn.alnora.test.teacher.constants;

public final class TaskStatusConstants {

    public static final int taskStatusCode = 20010;
    public static final String taskStatusKey = "task_status";
    public static final String unfinishedStatusText = "(0)";
}
