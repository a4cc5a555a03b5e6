/*
 * Error payload that Gson serializes into code and msg JSON fields for plugin callbacks.
 */
package cn.alnora.course.study.plugin.other;

public class PluginErrorMessage {
    public int code;
    public String msg;
}
